import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs YMTiny in MicroEmulator's Headless host, in this JVM, and uses it as a person would:
 * keys pressed on the canvas, text typed in the native editor.
 */
final class Phone {
    static final int LEFT_SOFT_KEY = -6;
    static final int RIGHT_SOFT_KEY = -7;
    static ScreenCanvas canvas;

    static void start() {
        // Runs the MIDlet in this JVM, so the tests reach its objects directly.
        Headless.main(new String[] {"--appclassloader", "system", "YMTiny"});
        // The canvas counts as ready once the MIDlet has shown its first screen.
        waitFor(() -> (canvas = ScreenCanvas.getInstance(null)) != null && canvas.currentScreen != null);
    }

    /** Ends the MIDlet as the host does, if it still runs. */
    static void stop() throws Exception {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet instanceof YMTiny) ((YMTiny) midlet).destroyApp(true);
    }

    static Displayable current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /** Presses a key once the canvas is shown and no transition runs. */
    static void key(int keyCode) {
        // Keys go only to the shown canvas with no transition running, so each lands on the screen
        // that stays.
        waitFor(() -> current() == canvas && canvas.transitionImage == null);
        canvas.keyPressed(keyCode);
    }

    static void press(int gameAction) {
        // Takes a game action and presses the key the canvas maps it to.
        key(canvas.getKeyCode(gameAction));
    }

    /** FIRE on the focused field, then types the text and leaves the editor with Ok or Cancel. */
    static InputForm edit(String text, boolean ok) {
        press(Canvas.FIRE);
        waitFor(() -> current() instanceof InputForm);
        InputForm form = (InputForm) current();
        // The text is put straight into the form, and the form is given the command itself in
        // place of typing and a soft key.
        form.setString(text);
        form.commandAction(new Command(ok ? "Ok" : "Cancel", ok ? Command.OK : Command.BACK, 1), form);
        return form;
    }

    static ListMenu screen(String title) {
        // Also waits for the transition to end, so the screen returned is the one in front.
        waitFor(() -> canvas.currentScreen != null && title.equals(canvas.currentScreen.title)
            && canvas.transitionImage == null);
        return canvas.currentScreen;
    }

    /** The texts of a screen's items, one a line. */
    static String texts(ListMenu screen) {
        StringBuilder s = new StringBuilder();
        for (Object item : screen.items) {
            // Items other than TextItem add an empty line.
            if (item instanceof TextItem) s.append(((TextItem) item).getText());
            s.append('\n');
        }
        return s.toString();
    }

    /** The IDs in the contacts list of a screen. */
    static String contacts(ListMenu screen) throws Exception {
        Field field = SelectList.class.getDeclaredField("items");
        field.setAccessible(true);
        StringBuilder s = new StringBuilder();
        // The first item is the SelectList; its private items hold TextListItems whose data is the
        // contact Item.
        for (Object item : (Vector) field.get(screen.items.elementAt(0))) {
            s.append(s.length() == 0 ? "" : ", ").append(((Item) ((TextListItem) item).data).label);
        }
        return "[" + s + "]";
    }

    /** The text of the panel over the screen, once there is one. */
    static String panelText() throws Exception {
        waitFor(canvas::hasPanels);
        Field field = ScreenCanvas.class.getDeclaredField("panelStack");
        field.setAccessible(true);
        // The top panel is the last on the stack.
        LayoutAnchor panel = (LayoutAnchor) ((Vector) field.get(canvas)).lastElement();
        return ((TextItem) panel.items.elementAt(0)).getText();
    }

    /** Types the ID and password on the sign-in screen and presses "Sign in". */
    static void signIn(String id, String password) {
        screen("YMTiny");
        edit(id, true);
        // DOWN twice: from the ID to the password field, then to the Sign in button.
        press(Canvas.DOWN);
        edit(password, true);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
    }

    static void waitFor(BooleanSupplier condition) {
        // Polls every 20 ms for up to 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
        }
    }

    static int freePort() throws Exception {
        // The port is closed again before the server takes it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Starts the server stand-in on a free port, and points the program at it. */
    static Process startServer(String... ids) throws Exception {
        int port = freePort();
        String[] command = new String[ids.length + 3];
        command[0] = System.getProperty("java.home") + "/bin/java";
        command[1] = "stubs/YahooServer.java";
        command[2] = String.valueOf(port);
        System.arraycopy(ids, 0, command, 3, ids.length);
        // Errors share stdout, so a failed start shows its message in the assertion.
        Process server = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Blocks until the server's first line, so no test connects before it listens.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        if (line == null || !line.startsWith("YahooServer listening")) throw new AssertionError(line);
        point(port);
        return server;
    }

    static void point(int... ports) {
        StringBuilder list = new StringBuilder();
        for (int port : ports) list.append(list.length() == 0 ? "" : ",").append(port);
        System.setProperty("ym.host", "127.0.0.1");
        System.setProperty("ym.ports", list.toString());
    }
}
