/*
 * Plays a quick match from the menu through a forced last game to its results panel and back to
 * the menu, checking the mode, the set recorded and that the panel draws its win message.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class QuickMatchTest {

    /** How many pixels of the colour the match paints inside the panel's border, on rows top to top + 12. */
    static int pixels(TennisMatch match, int rgb, int top) {
        // The match is painted into an off-screen 128x128 image, and a 112x13 band starting at x 8
        // is read back. Alpha is masked off before comparing, so for example rgb 0xffff00 with top
        // 2 counts the yellow pixels on rows 2 to 14.
        Image screen = Image.createImage(128, 128);
        match.paint(screen.getGraphics());
        int[] argb = new int[112 * 13];
        screen.getRGB(argb, 0, 112, 8, top, 112, 13);
        int n = 0;
        for (int p : argb) {
            n += (p & 0xffffff) == rgb ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aQuickMatchIsOneSetPlayedToItsResultsAndBackToTheMenu() {
        Phone.start();
        TennisMatch match = Phone.newGame(StringTable.quickMatch);
        assertEquals(3, match.mode);
        assertEquals(0, match.setIndex);
        assertNotEquals("a random opponent", match.playerIds[1], match.playerIds[0]);
        assertTrue(Phone.game().playing);

        // A win for side 1 is what matchWon reports. Phone.win starts the set at 5 games, so the
        // set is recorded as 6 for side 1.
        Phone.win(match, 1);
        assertTrue(match.matchWon);
        assertFalse(Phone.game().playing);
        assertEquals(6, match.setHistory[0][1]);
        assertTrue("the results say You Win! in yellow", pixels(match, 0xffff00, 2) > 20);

        // Confirming the panel returns to the menu and releases the court's images.
        Phone.confirm();
        assertTrue(Phone.atMainMenu());
        assertNull("the court's images are let go", match.ballImage);
    }
}
