/*
 * Checks that toggling the options relabels their list, reaches play and outlasts a restart
 * through record 1. It also checks that the Instructions and Credits forms hold their texts,
 * wrapped to the screen.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** Options, Instructions and Credits from the main menu. */
public class OptionsTest {

    private static String options() {
        List list = (List) Phone.current();
        // Items 0 to 2 are sound, help and set count, in the order startApp builds the options
        // list.
        return list.getString(0) + ", " + list.getString(1) + ", " + list.getString(2);
    }

    @Test
    public void optionsTakeEffectAndOutlastARestart() {
        GameController controller = Phone.start();
        Phone.choose(StringTable.options);
        assertEquals("Sound: On, Help: On, 1 Set", options());
        Phone.select(StringTable.soundOn);
        // toggleOption calls sound.stop as soon as sound is switched off.
        assertFalse("the theme stops", Phone.game().sound.isPlaying());
        Phone.select(StringTable.helpOn);
        // The set count steps as (setIndex + 1) % 3, so One Set becomes Three Sets with index 1.
        Phone.select(StringTable.oneSet);
        assertEquals("Sound: Off, Help: Off, 3 Sets", options());
        Phone.command("backCommand");

        TennisMatch match = Phone.newGame(StringTable.exhibition, StringTable.surfaceClay);
        // Exhibition hands the option's setIndex to startMatch.
        assertEquals(1, match.setIndex);
        Phone.waitFor(() -> match.state == 1);
        // Holding the match's monitor keeps the game loop from updating it while showHints is
        // switched for the two checks.
        synchronized (match) {
            Phone.set(match, "bubbleIndex", 1);
            Phone.set(match, "bubbleTimer", 1500);
            assertEquals("no hint with Help off", 0, QuickMatchTest.pixels(match, 0x0000ff, 58));
            controller.showHints = true;
            assertTrue(QuickMatchTest.pixels(match, 0x0000ff, 58) > 0);
            controller.showHints = false;
        }
        assertFalse(Phone.game().sound.isPlaying());
        Phone.quit();

        int[] highScores = controller.highScores.clone();
        // destroyApp writes record 2 only while a match is playing; the quit has already ended it,
        // so only record 1 carries the options and scores.
        controller.destroyApp(false);
        Phone.restart();
        assertArrayEquals(highScores, Phone.controller.highScores);
        Phone.choose(StringTable.options);
        assertEquals("Sound: Off, Help: Off, 3 Sets", options());
        Phone.select(StringTable.soundOff);
        assertTrue("the theme plays again", Phone.game().sound.isPlaying());
        Phone.select(StringTable.helpOff);
        // From index 1: (1 + 1) % 3 = 2 gives Five Sets, then (2 + 1) % 3 = 0 gives One Set again.
        Phone.select(StringTable.threeSets);
        Phone.select(StringTable.fiveSets);
        assertEquals("Sound: On, Help: On, 1 Set", options());
        Phone.command("backCommand");
    }

    private static String words(String text) {
        // wrap turns spaces into line breaks and form pads the last item with blank lines, so
        // texts are compared word by word.
        return text.replaceAll("\\s+", " ").trim();
    }

    @Test
    public void instructionsAndCreditsShowTheirTextsWithTheVersion() {
        GameController controller = Phone.start();
        Phone.choose(StringTable.instructions);
        Form form = (Form) Phone.current();
        StringItem howToPlay = (StringItem) form.get(0);
        StringItem controls = (StringItem) form.get(1);
        assertEquals("How To Play", howToPlay.getLabel());
        assertEquals(words(StringTable.getString(StringTable.controlsHelp)), words(howToPlay.getText()));
        assertEquals("Controls", controls.getLabel());
        assertEquals(words(StringTable.getString(StringTable.controlsHelpExtra)), words(controls.getText()));
        for (String line : howToPlay.getText().split("\n")) {
            // wrap measures with the default font, so each line is checked with that same font.
            assertTrue(line, Font.getDefaultFont().stringWidth(line) <= 128);
        }
        Phone.command("backCommand");

        Phone.choose(StringTable.credits);
        String about = words(((StringItem) ((Form) Phone.current()).get(0)).getText());
        String version = controller.getAppProperty("MIDlet-Version");
        assertNotNull("the descriptor's version", version);
        assertTrue(about, about.endsWith("v" + version + " r0.36"));
        Phone.command("backCommand");
        assertTrue(Phone.atMainMenu());
    }
}
