/*
 * Plays Exhibition, Tournament and Grand Slam from the menu, deciding each match by forcing its
 * last game with Phone.win and moving on with Phone.confirm, which leads to the next match or back
 * to the main menu. Each round's mode, court theme and controller.stage are checked, and stage is
 * written directly to skip rounds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

/** Exhibition, Tournament and Grand Slam, from the menu through their rounds. */
public class TournamentTest {

    @Test
    public void anExhibitionIsPlayedOnTheCourtChosen() {
        GameController controller = Phone.start();
        // An exhibition is mode 2 on the chosen court, here theme 2, and it leaves stage at 0.
        TennisMatch match = Phone.newGame(StringTable.exhibition, StringTable.surfaceGrass);
        assertEquals(2, match.mode);
        assertEquals("grass", 2, match.theme);
        assertEquals(0, controller.stage);
        Phone.win(match, 0);
        Phone.confirm();
        assertTrue(Phone.atMainMenu());
    }

    @Test
    public void aTournamentGoesOnAfterAWinAndEndsAfterALoss() {
        GameController controller = Phone.start();
        TennisMatch first = Phone.newGame(StringTable.tournament, StringTable.venueParis);
        assertEquals(1, first.mode);
        assertEquals("Paris is clay", 0, first.theme);
        assertEquals(0, controller.stage);
        // A win for side 1 moves the tournament on, while side 0 winning the second match ends it
        // at the main menu.
        Phone.win(first, 1);
        assertTrue(first.matchWon);
        Phone.confirm();
        TennisMatch second = Phone.game().match;
        assertEquals("Quarter Finals", 1, controller.stage);
        assertEquals(0, second.theme);
        assertNotEquals("a new opponent", first.playerIds[0], second.playerIds[0]);
        Phone.win(second, 0);
        Phone.confirm();
        assertTrue(Phone.atMainMenu());
    }

    @Test
    public void aWonFinalEndsATournamentAndTakesAGrandSlamToItsNextVenue() {
        GameController controller = Phone.start();
        TennisMatch match = Phone.newGame(StringTable.tournament, StringTable.venueLondon);
        assertEquals("London is grass", 2, match.theme);
        // Stage 3 makes this match the final, so winning it ends the tournament at the main menu.
        controller.stage = 3;
        Phone.win(match, 1);
        Phone.confirm();
        assertTrue(Phone.atMainMenu());

        // A Grand Slam is mode 0 and opens on theme 1. Winning its final at stage 3 starts a new
        // match on theme 0 with stage back at 0, and losing that one returns to the menu.
        match = Phone.newGame(StringTable.grandSlam);
        assertEquals(0, match.mode);
        assertEquals("Melbourne is hard", 1, match.theme);
        controller.stage = 3;
        Phone.win(match, 1);
        Phone.confirm();
        assertEquals("on to Paris", 0, Phone.game().match.theme);
        assertEquals(0, controller.stage);
        Phone.win(Phone.game().match, 0);
        Phone.confirm();
        assertTrue(Phone.atMainMenu());
    }
}
