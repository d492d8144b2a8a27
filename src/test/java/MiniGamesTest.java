/*
 * Drives each mini game from the New Game menu to its results panel. It checks the mode and
 * sub-mode numbers, how each game ends and how showResults keeps the high score table. Writes into
 * a running match are made while holding the match's monitor, which the game loop also holds for
 * each update.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

/** The three mini games, from the menu to their results. */
public class MiniGamesTest {

    private static boolean newHighScore() {
        // showResults sets this only for a mini game whose score is strictly above the stored high
        // score for its sub-mode.
        return Phone.<Boolean>value(Phone.controller, "newHighScore");
    }

    @Test
    public void targetPracticeEndsWithItsLastBall() {
        GameController controller = Phone.start();
        TennisMatch match = Phone.newGame(StringTable.miniGames, StringTable.targetPractice);
        // Mode 4 is the fifth New Game entry; subMode is the index in the Mini Games list, with
        // Target Practice first.
        assertEquals(4, match.mode);
        assertEquals(0, match.subMode);
        Phone.waitFor(() -> Phone.integer(match, "phase") == 3);
        // A score 100 above the stored one must pass showResults' strict comparison: a stored 0
        // becomes 100.
        int score = controller.highScores[0] + 100;
        synchronized (match) {
            Phone.set(match, "serveAttempts", 0);
            match.gameScore[1] = score;
        }
        // finished is set last in showResults, after the new high score has been written and
        // saved.
        Phone.waitFor(() -> match.finished);
        assertEquals(score, controller.highScores[0]);
        assertTrue(newHighScore());
        Phone.confirm();
        // tickResults falls through to the menu because startMatch sets venue to -1 for every mode
        // after Tournament.
        assertTrue(Phone.atMainMenu());
    }

    /** Against the Clock with the clock run down and the points given. */
    private static void playAgainstTheClock(int points) {
        TennisMatch match = Phone.newGame(StringTable.miniGames, StringTable.againstTheClock);
        assertEquals(1, match.subMode);
        Phone.waitFor(() -> match.state == 1);
        synchronized (match) {
            Phone.set(match, "timeLeft", 1);
            match.gameScore[1] = points;
        }
        Phone.waitFor(() -> match.finished);
        Phone.confirm();
    }

    @Test
    public void aHighScoreIsReplacedOnlyByAHigherOne() {
        GameController controller = Phone.start();
        controller.highScores[1] = 50;
        // An equal score of 50 is not above 50, so the table keeps 50 and no new high score is
        // flagged; 51 then replaces it.
        playAgainstTheClock(50);
        assertEquals(50, controller.highScores[1]);
        assertFalse(newHighScore());
        playAgainstTheClock(51);
        assertEquals(51, controller.highScores[1]);
        assertTrue(newHighScore());
    }

    @Test
    public void simonSaysEndsWithTheFirstMissedBall() {
        Phone.start();
        TennisMatch match = Phone.newGame(StringTable.miniGames, StringTable.simonSays);
        assertEquals(2, match.subMode);
        Phone.waitFor(() -> match.state == 3);
        assertEquals(StringTable.youLose, Phone.integer(match, "messageId"));
        Phone.waitFor(() -> match.finished);
        assertEquals(0, match.gameScore[1]);
        Phone.confirm();
        assertTrue(Phone.atMainMenu());
    }
}
