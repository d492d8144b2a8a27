/*
 * Checks pausing, quitting and keeping a match over a restart, by driving the emulated MIDlet
 * through Phone and reading private fields by reflection. A match kept over a restart is tested by
 * closing the MIDlet with destroyApp(false), starting it again with Phone.restart, and reading the
 * main menu's first entry, which reads Continue when a match was kept and New Game otherwise.
 * Phone.start launches the MIDlet only once, so whatever screen one test leaves is where the next
 * begins.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

/** Pause and quit, and a match kept over a restart. */
public class PauseAndSaveTest {

    /**
     * The pause test treats this timer holding still as the sign that the match loop has stopped.
     */
    private static int messageTimer(TennisMatch match) {
        return Phone.integer(match, "messageTimer");
    }

    private static boolean soundPaused() {
        // Waiting on this flag proves that the pause reached the sound as well as the screen.
        return Phone.<Boolean>value(Phone.game().sound, "paused");
    }

    /**
     * Its first entry tells whether a saved match is offered.
     */
    private static List mainMenu() {
        return (List) Phone.field(Phone.controller, "mainMenu");
    }

    @Test
    public void pauseHoldsTheMatchAndNoToQuitKeepsIt() throws Exception {
        Phone.start();
        TennisMatch match = Phone.newGame(StringTable.quickMatch);
        // Waits for the same condition Phone.quit waits on before pressing -6, so that the key is
        // taken as a pause.
        Phone.waitFor(() -> Phone.game().matchActive && Phone.integer(Phone.game(), "leftLabel") == StringTable.pause);
        Phone.key(-6);
        Phone.waitFor(() -> Phone.current() instanceof List && soundPaused());
        // The first sleep lets a tick already under way finish before the timer is sampled, and
        // the second gives a running loop time to move it, so equal readings mean it stood still.
        Thread.sleep(100);
        int held = messageTimer(match);
        Thread.sleep(300);
        assertEquals("nothing moves while paused", held, messageTimer(match));

        // Quit brings up a Form warning; No leads back to the list titled Pause, with the match
        // untouched.
        Phone.choose(StringTable.quit);
        assertTrue(Phone.current() instanceof Form);
        Phone.command("noCommand");
        assertEquals(StringTable.getString(StringTable.pause), Phone.current().getTitle());
        // Continue keeps the same match object, and the timer moving away from held while the
        // sound is unpaused shows that the loop runs again.
        Phone.choose(StringTable.continueButton);
        assertSame(match, Phone.game().match);
        Phone.waitFor(() -> messageTimer(match) != held && !soundPaused());
        assertTrue(Phone.game().playing);

        Phone.quit();
        assertFalse(Phone.game().playing);
        assertTrue(Phone.atMainMenu());
    }

    @Test
    public void aMatchClosedMidwayIsContinuedWhereItStood() {
        GameController controller = Phone.start();
        TennisMatch match = Phone.newGame(StringTable.tournament, StringTable.venueNewYork);
        // The stage is set before play begins; the restart must bring back this 2, which the
        // assertion at the end labels Semi Finals.
        controller.stage = 2;
        Phone.waitFor(() -> match.state == 1);
        // The score is edited while holding the match's monitor, as Phone.win does. One point to
        // side 0 gives gameScore {1, 0}, and the other fields get distinct values so that each
        // one's survival is checked separately.
        synchronized (match) {
            Phone.call(match, "awardPoint", 0);
            Phone.ints(match, "setScore")[0] = 3;
            Phone.ints(match, "setScore")[1] = 2;
            Phone.set(match, "servingSide", 0);
        }
        // The close is what keeps the running match; restart then launches a new MIDlet that reads
        // the file RecordStore.
        controller.destroyApp(false);
        Phone.restart();
        assertEquals(StringTable.getString(StringTable.continueButton), mainMenu().getString(0));

        Phone.choose(StringTable.continueButton);
        TennisMatch resumed = Phone.game().match;
        assertEquals(1, resumed.mode);
        assertEquals("asphalt", 3, resumed.theme);
        assertArrayEquals(match.playerIds, resumed.playerIds);
        assertArrayEquals(new int[] {1, 0}, resumed.gameScore);
        assertArrayEquals(new int[] {3, 2}, Phone.ints(resumed, "setScore"));
        assertEquals(0, Phone.integer(resumed, "servingSide"));
        assertEquals("Semi Finals", 2, Phone.controller.stage);
        assertEquals("New York", 3, Phone.integer(Phone.controller, "venue"));

        // Quitting the resumed match drops the save, so New Game returns to the top of the menu.
        Phone.quit();
        assertEquals("a quit match is not kept", StringTable.getString(StringTable.newGame), mainMenu().getString(0));
    }

    @Test
    public void anEndedMatchIsNotOfferedToContinue() {
        GameController controller = Phone.start();
        TennisMatch match = Phone.newGame(StringTable.quickMatch);
        // The match is played to its end before the close, so nothing is left to continue.
        Phone.win(match, 0);
        controller.destroyApp(false);
        Phone.restart();
        assertEquals(StringTable.getString(StringTable.newGame), mainMenu().getString(0));
    }

    @Test
    public void aNewGameOverASavedMatchAsksFirst() {
        GameController controller = Phone.start();
        // The match is left running at destroyApp so that a saved match exists after the restart.
        Phone.newGame(StringTable.quickMatch);
        controller.destroyApp(false);
        Phone.restart();
        // New Game over a saved match shows a warning Form, and No returns to the main menu with
        // the save kept.
        Phone.choose(StringTable.newGame);
        assertTrue(Phone.current() instanceof Form);
        Phone.command("noCommand");
        assertTrue(Phone.atMainMenu());
        assertEquals("No keeps the saved match", StringTable.getString(StringTable.continueButton), mainMenu().getString(0));

        Phone.choose(StringTable.newGame);
        // Yes drops the save and opens the New Game list; going back then leaves New Game first on
        // the main menu.
        Phone.command("yesCommand");
        assertEquals(StringTable.getString(StringTable.newGame), Phone.current().getTitle());
        Phone.command("backCommand");
        Phone.waitFor(Phone::atMainMenu);
        assertEquals(StringTable.getString(StringTable.newGame), mainMenu().getString(0));
    }
}
