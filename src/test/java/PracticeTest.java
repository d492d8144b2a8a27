/*
 * Opens each of the three practices from the Practice list, follows its play by waiting on private
 * match fields read through Phone, and leaves through Phone.quit to the main menu. Service
 * practice is driven by key presses, while the other two only wait for the machine to send another
 * ball.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The three practices run ball after ball until the player quits them. */
public class PracticeTest {

    /**
     * In service practice, phase 3 follows the serve and phase 1 returns once the next serve can
     * be taken.
     */
    private static int phase(TennisMatch match) {
        return Phone.integer(match, "phase");
    }

    @Test
    public void servicePracticeTakesThePlayersServes() {
        Phone.start();
        TennisMatch match = Phone.newGame(StringTable.practice, StringTable.service);
        assertEquals(5, match.mode);
        assertEquals(0, match.variant);
        // Keys are sent only once the match is running and no longer waiting.
        Phone.waitFor(() -> match.state == 1 && !Phone.<Boolean>value(match, "matchWaiting"));
        // Right held moves the server to the screen's right, where the court's x grows.
        int x = Phone.ints(match, "playerX")[1];
        Phone.game().keyPressed(-4);
        Phone.waitFor(() -> Phone.ints(match, "playerX")[1] > x);
        Phone.game().keyReleased(-4);
        Phone.key(Canvas.KEY_NUM4);
        // The second press waits until the server's state is 1 and the ball has stopped rising.
        Phone.waitFor(() -> Phone.ints(match, "playerState")[1] == 1 && Phone.integer(match, "verticalSpeed") <= 0);
        Phone.key(Canvas.KEY_NUM4);
        Phone.waitFor(() -> phase(match) == 3);
        Phone.waitFor(() -> phase(match) == 1);
        assertTrue("ready for the next serve", Phone.game().playing);
        Phone.quit();
        assertFalse(Phone.game().playing);
        assertTrue(Phone.atMainMenu());
    }

    /** The machine's balls come one after another, each a shot of the stroke given. */
    private static void machineFeeds(short practice, int variant, int stroke) {
        Phone.start();
        TennisMatch match = Phone.newGame(StringTable.practice, practice);
        assertEquals(variant, match.variant);
        Phone.waitFor(() -> phase(match) == 3 && Phone.integer(match, "hitter") == 0 && Phone.integer(match, "stroke") == stroke);
        int balls = Phone.integer(match, "serveAttempts");
        Phone.waitFor(() -> Phone.integer(match, "serveAttempts") == balls - 1);
        Phone.quit();
        assertTrue(Phone.atMainMenu());
    }

    @Test
    public void returningShotsFeedsServesFromTheMachine() {
        // Returning shots is variant 1, and its balls come as stroke 3.
        machineFeeds(StringTable.returningShots, 1, 3);
    }

    @Test
    public void ralliesFeedRallyShotsFromTheMachine() {
        // Rallies is variant 2, and its balls come as stroke 1.
        machineFeeds(StringTable.rallies, 2, 1);
    }
}
