/*
 * Tests scoring on a TennisMatch built directly on the game screen and never handed to the match
 * loop, so each test moves it on by calling its private awardPoint, updateBall and update through
 * Phone's reflection helpers. Tests set game counts and ball fields directly, then read gameScore,
 * setHistory, servingSide and the message shown.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The scoring rules of a match, on a match of the play screen's own that no loop runs. */
public class ScoringTest {

    private TennisMatch match;

    /**
     * With setIndex 1, the deciding-set test shows that the second set can decide the match; the
     * test that needs two full sets raises setIndex to 2 and calls reset(0) again.
     */
    @Before
    public void newMatch() {
        Phone.start();
        match = new TennisMatch(Phone.game());
        match.mode = 3;
        match.setIndex = 1;
        match.reset(0);
    }

    @After
    public void noMatchInProgress() {
        // Clears the playing flag so the next test does not find a match marked as playing.
        Phone.game().playing = false;
    }

    private void point(int side) {
        Phone.call(match, "awardPoint", side);
    }

    /** Lets the game-won pause run out, as the loop does: the next game starts. */
    private void nextGame() {
        // Zeroing the timer lets a single update end the pause.
        Phone.set(match, "stateTimer", 0);
        match.update();
    }

    private void winGame(int side) {
        // Points go to side until state leaves 1. Only state 2, the pause after an ordinary game,
        // is run out here; any other end state is left as it stands.
        while (match.state < 2) {
            point(side);
        }
        if (match.state == 2) {
            nextGame();
        }
    }

    private int[] games() {
        return Phone.ints(match, "setScore");
    }

    private int server() {
        return Phone.integer(match, "servingSide");
    }

    @Test
    public void pointsRunToDeuceAdvantageAndGame() {
        // gameScore counts raw points: three each is deuce at 3-3, advantage is 4, and losing the
        // advantage returns to 3-3. Two straight points from deuce win the game, giving setScore
        // {1, 0} and state 2.
        point(1);
        point(1);
        point(1);
        assertArrayEquals(new int[] {0, 3}, match.gameScore);
        point(0);
        point(0);
        point(0);
        assertArrayEquals("deuce", new int[] {3, 3}, match.gameScore);
        point(1);
        assertArrayEquals("advantage", new int[] {3, 4}, match.gameScore);
        point(0);
        assertArrayEquals("back to deuce", new int[] {3, 3}, match.gameScore);
        point(0);
        point(0);
        assertArrayEquals(new int[] {1, 0}, games());
        assertEquals(2, match.state);
        int before = server();
        nextGame();
        assertArrayEquals(new int[] {0, 0}, match.gameScore);
        // XOR with 1 switches between sides 0 and 1.
        assertEquals("the serve changes each game", before ^ 1, server());
    }

    @Test
    public void aSetIsSixGamesByTwoOrSevenFive() {
        // From 4-5, side 1 winning makes 6-4, recorded as {4, 6}, and the game counts reset; from
        // 5-5, 6-5 plays on until 7-5.
        match.setIndex = 2;
        match.reset(0);
        games()[0] = 4;
        games()[1] = 5;
        winGame(1);
        assertArrayEquals("6-4 ends the set", new int[] {4, 6}, match.setHistory[0]);
        assertEquals(1, match.setsPlayed);
        assertArrayEquals(new int[] {0, 0}, games());

        games()[0] = 5;
        games()[1] = 5;
        winGame(0);
        assertArrayEquals("6-5 plays on", new int[] {6, 5}, games());
        winGame(0);
        assertArrayEquals("7-5", new int[] {7, 5}, match.setHistory[1]);
        assertEquals(2, match.setsPlayed);
    }

    @Test
    public void sixAllIsATiebreakWithItsOwnServiceOrder() {
        // Side 0 levelling at 6-6 starts a tiebreak, in which both point counts start at 100.
        games()[0] = 5;
        games()[1] = 6;
        int server = server();
        winGame(0);
        assertTrue(Phone.<Boolean>value(match, "tiebreak"));
        assertArrayEquals(new int[] {100, 100}, match.gameScore);
        int first = server ^ 1;
        assertEquals("the tiebreak opens with the next server", first, server());
        // The first server serves one point, then service changes every two points: after points 1
        // to 6 the server is f^1, f^1, f, f, f^1, f^1.
        int[] expected = {first ^ 1, first ^ 1, first, first, first ^ 1, first ^ 1};
        for (int i = 0; i < 6; i++) {
            point(i % 2);
            assertEquals("server after point " + (i + 1), expected[i], server());
        }
        // Twelve alternating points leave the tiebreak level. At 7-6 the game goes on, and 8-6
        // gives side 1 the set, recorded as {6, 7}.
        for (int i = 0; i < 6; i++) {
            point(i % 2);
        }
        point(1);
        assertEquals("7-6 is one point short of the margin", 1, match.state);
        point(1);
        assertArrayEquals("7-6 on the tiebreak", new int[] {6, 7}, match.setHistory[0]);
        nextGame();
        assertFalse(Phone.<Boolean>value(match, "tiebreak"));
        assertArrayEquals(new int[] {0, 0}, match.gameScore);
        assertEquals("who received first in the tiebreak serves the new set", server, server());
    }

    @Test
    public void theDecidingSetOfThreeHasNoTiebreakBeforeEightAll() {
        // Side 1 takes the first set 6-0, so the second set decides the match. From 6-6, games
        // alternate to 6-7, 7-7, 7-8 and 8-8 without a tiebreak, and only at 8-8 does one begin.
        games()[1] = 5;
        winGame(1);
        assertEquals("the second set can decide the match", 1, match.setsPlayed);
        games()[0] = 5;
        games()[1] = 6;
        winGame(0);
        assertFalse("no tiebreak at 6-6", Phone.<Boolean>value(match, "tiebreak"));
        winGame(1);
        assertArrayEquals("7-6 plays on", new int[] {6, 7}, games());
        winGame(0);
        winGame(1);
        winGame(0);
        assertArrayEquals(new int[] {8, 8}, games());
        assertTrue("a tiebreak at 8-8", Phone.<Boolean>value(match, "tiebreak"));
    }

    /** Drops the ball of a live shot onto the court at (x, y) and runs the match's ball update once. */
    private void bounce(int phase, int hitter, int x, int y) {
        // The ball is put at altitude 10, falling at -100 with no forward speed, so the single
        // update brings it down at (x, y).
        Phone.set(match, "phase", phase);
        Phone.set(match, "hitter", hitter);
        Phone.set(match, "rallyActive", true);
        Phone.set(match, "ballX", x);
        Phone.set(match, "ballY", y);
        Phone.set(match, "ballAltitude", 10);
        Phone.set(match, "verticalSpeed", -100);
        Phone.set(match, "ballSpeed", 0);
        Phone.call(match, "updateBall");
    }

    private String call() {
        // Converts the match's messageId into the text of the call it shows.
        return StringTable.getString(Phone.integer(match, "messageId"));
    }

    @Test
    public void aServeOutOfTheBoxIsAFaultAndTwoAreADoubleFault() {
        // side 1 serves first, from the right, into the box at x -2592..0, y 0..4032
        assertEquals(1, server());
        // A bounceCount of 0 makes the landing the serve's first bounce. At y 5000 it lands past
        // 4032, a fault; at x 500 it misses the box again, a double fault that gives side 0 the
        // point.
        Phone.set(match, "bounceCount", 0);
        bounce(3, 1, -1000, 5000);
        assertEquals("FAULT", call());
        assertArrayEquals(new int[] {0, 0}, match.gameScore);
        Phone.set(match, "bounceCount", 0);
        bounce(3, 1, 500, 2000);
        assertEquals("DOUBLE FAULT", call());
        assertArrayEquals(new int[] {1, 0}, match.gameScore);
    }

    @Test
    public void anUnreturnedServeIsAnAceAndALongShotIsOut() {
        Phone.set(match, "bounceCount", 0);
        // A first bounce inside the box leaves faultCount at 0, and a second bounce with no return
        // is an ace for the server, side 1.
        bounce(3, 1, -1000, 2000);
        assertEquals("in the box", 0, Phone.integer(match, "faultCount"));
        bounce(3, 1, -1000, 3000);
        assertEquals("ACE", call());
        assertArrayEquals(new int[] {0, 1}, match.gameScore);
        assertEquals("aces are counted", 1, match.aces[1]);

        Phone.set(match, "bounceCount", 0);
        // A phase 4 shot from hitter 0 that lands at (0, 2000) is called OUT, and the point goes
        // to side 1.
        bounce(4, 0, 0, 2000);
        assertEquals("the opponent's shot landed on its own half", "OUT", call());
        assertArrayEquals(new int[] {0, 2}, match.gameScore);
    }
}
