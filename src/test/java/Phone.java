import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The MIDlet started in MicroEmulator's headless launcher with the suite's descriptor, and the few
 * ways a test acts on it. Its RecordStore is a file under the test home, cleared before the first
 * start.
 */
final class Phone {

    static GameController controller;
    static Display display;

    static synchronized GameController start() {
        // Only the first call launches the MIDlet; later tests in the same JVM go on with it and
        // with whatever screen and fields the last test left.
        if (controller == null) {
            File home = new File(System.getProperty("user.home"));
            // The emulator's files are removed only under a home named test-home, so a run from
            // any other home leaves them alone; this clears a save left by an earlier run.
            if (home.getName().equals("test-home")) {
                delete(new File(home, ".microemulator"));
            }
            restart();
        }
        return controller;
    }

    /** Starts the MIDlet anew, as the phone does after it was closed. */
    static void restart() {
        // "--rms file" keeps record stores on disk so a save outlives restart; 128 by 128 is the
        // screen QuickMatchTest paints into; the system class loader makes the MIDlet's classes
        // the test's own, which the cast below needs.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "--resizableDevice", "128", "128",
            "--propertiesjad", "target/tennis.jad", "GameController"});
        controller = (GameController) MIDletBridge.getCurrentMIDlet();
        display = Display.getDisplay(controller);
        // The main menu List on show means the MIDlet has started.
        waitFor(() -> display.getCurrent() instanceof List);
    }

    private static void delete(File file) {
        // listFiles gives null for a plain or missing file; children go first because File.delete
        // fails on a directory that is not empty, and a failed delete is ignored.
        File[] inside = file.listFiles();
        if (inside != null) {
            for (File f : inside) {
                delete(f);
            }
        }
        file.delete();
    }

    static GameSettings game() {
        return (GameSettings) field(controller, "game");
    }

    static Displayable current() {
        return display.getCurrent();
    }

    static boolean atMainMenu() {
        return current() == field(controller, "mainMenu");
    }

    /** Picks the entry with this string id in the list on screen, as the select key does. */
    static void select(short id) {
        List list = (List) current();
        String label = StringTable.getString(id);
        // Entries are matched by text, so the first of two equal labels is taken; a missing label
        // fails the test.
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(label)) {
                list.setSelectedIndex(i, true);
                controller.commandAction(List.SELECT_COMMAND, list);
                return;
            }
        }
        throw new AssertionError("no " + label + " on " + list.getTitle());
    }

    /** Picks the entry and waits for the screen it leads to. */
    static void choose(short id) {
        Displayable list = current();
        select(id);
        // A choice that leaves the same screen on show times out after 30 seconds.
        waitFor(() -> current() != list);
    }

    /** Plays a match from the main menu's New Game entry, through the lists named. */
    static TennisMatch newGame(short... path) {
        choose(StringTable.newGame);
        for (short id : path) {
            choose(id);
        }
        // The play canvas is the GameSettings; game().match is read only once it shows.
        waitFor(() -> current() instanceof GameSettings);
        return game().match;
    }

    /** Gives the screen on show the controller's command of that field name. */
    static void command(String name) {
        Displayable before = current();
        controller.commandAction((Command) field(controller, name), before);
        waitFor(() -> current() != before);
    }

    /** Leaves the match on show as a player does: the pause key, Quit, and Yes to the warning. */
    static void quit() {
        TennisMatch match = game().match;
        // -6 is pressed only once the left label reads Pause.
        waitFor(() -> game().matchActive && integer(game(), "leftLabel") == StringTable.pause);
        key(-6);
        waitFor(() -> current() instanceof List);
        choose(StringTable.quit);
        command("yesCommand");
        // A null match shows the quit was confirmed.
        waitFor(() -> current() instanceof List && game().match == null);
    }

    static void key(int code) {
        game().keyPressed(code);
        game().keyReleased(code);
    }

    static void waitFor(java.util.function.BooleanSupplier done) {
        // 30 seconds at 20 ms a poll; a timeout or an interrupt fails the test instead of hanging
        // it.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static Object field(Object o, String name) {
        try {
            // getDeclaredField sees only the object's own class, so a field declared in a
            // superclass fails the test.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object o, String name, Object value) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(o, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T value(Object o, String name) {
        return (T) field(o, name);
    }

    static int[] ints(Object o, String name) {
        return (int[]) field(o, name);
    }

    static int integer(Object o, String name) {
        // Unboxes, so the field must hold an int.
        return (Integer) field(o, name);
    }

    static void call(Object o, String name, int... args) {
        try {
            // Every argument goes as an int, so only a method declared with exactly that many int
            // parameters is found.
            Class<?>[] types = new Class<?>[args.length];
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                types[i] = int.class;
                values[i] = args[i];
            }
            Method m = o.getClass().getDeclaredMethod(name, types);
            m.setAccessible(true);
            m.invoke(o, values);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lets the match's intro run, then gives side the last game it needs for the match (its other
     * sets already won, 5-0 in this one), point by point as the match scores them, and waits for
     * the results panel.
     */
    static void win(TennisMatch match, int side) {
        waitFor(() -> match.state == 1);
        synchronized (match) {
            // Example: in a quick match setIndex is 0, so setsWon stays 0 and the set stands at 5
            // games; four straight points from 0-0 win the sixth game, 6-0, as QuickMatchTest
            // checks.
            ints(match, "setsWon")[side] = match.setIndex;
            ints(match, "setScore")[side] = 5;
            for (int i = 0; i < 4; i++) {
                call(match, "awardPoint", side);
            }
        }
        waitFor(() -> match.finished);
    }

    /** Confirms the results panel and waits for the screen that follows. */
    static Displayable confirm() {
        Displayable before = current();
        TennisMatch match = game().match;
        // A rightLabel of -1 means no label; the key under it, -7, is pressed once one shows.
        waitFor(() -> integer(game(), "rightLabel") != -1);
        key(-7);
        // A tournament's next round keeps the play canvas on show, so a new match object also
        // counts as the next screen.
        waitFor(() -> current() != before || (game().match != null && game().match != match));
        return current();
    }
}
