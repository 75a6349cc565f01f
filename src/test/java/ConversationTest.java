import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Conversations between the program, signed in as alice, and bob, signed in to the same
 * server stand-in through the project's own SocketClient.
 */
public class ConversationTest {
    static Process server;
    SocketClient bob;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Phone.startServer("alice", "bob");
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void signIn() throws Exception {
        Phone.start();
        Phone.signIn("alice", "secret");
        Phone.screen("alice");
        bob = new SocketClient();
        bob.connect();
        // Bob signs in by hand with answers that are not computed; reading on until LOGON means he
        // is signed in before a test sends.
        bob.send(new Utf8Buffer().add("1", "bob"), Signature.AUTH, 0, 0);
        long session = bob.receive().sessionId;
        bob.send(new Utf8Buffer().add("0", "bob").add("6", "x").add("96", "x").add("1", "bob"), Signature.AUTHRESP, 0, session);
        while (bob.receive().service != Signature.LOGON) {}
    }

    @After
    public void stop() throws Exception {
        Phone.stop();
        bob.disconnect();
    }

    ParamTable bobReceives() throws Exception {
        // Read on another thread with a timeout, so a message that never comes fails the test
        // instead of blocking it.
        Future<ParamTable> packet = Executors.newSingleThreadExecutor().submit(() -> bob.receive());
        return packet.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void writtenMessageReachesContact() throws Exception {
        // FIRE on the focused contact list opens bob's conversation.
        Phone.press(Canvas.FIRE);
        ListMenu chat = Phone.screen("bob");
        assertEquals("Back", chat.rightCommand.getLabel());
        Phone.edit("hello bob", true);
        ParamTable message = bobReceives();
        assertEquals(Signature.MESSAGE, message.service);
        assertEquals("alice", message.getNthValue("4", 0));
        assertEquals("bob", message.getNthValue("5", 0));
        assertEquals("hello bob", message.getNthValue("14", 0));
        // One line for the message, then the emptied write field, each ending in '\n'.
        assertEquals("alice: hello bob\n\n", Phone.texts(chat));
        // an empty text sends nothing: the next message bob receives is the one after it
        Phone.edit("", true);
        Phone.edit("again", true);
        assertEquals("again", bobReceives().getNthValue("14", 0));
        Phone.key(Phone.RIGHT_SOFT_KEY);
        Phone.screen("alice");
    }

    @Test
    public void receivedMessagesOpenTheConversation() throws Exception {
        bob.send(new Utf8Buffer().add("1", "bob").add("5", "alice").add("14", "hi alice"), Signature.MESSAGE, 0, 0);
        String longText = "still there? this message is longer than one line of the screen";
        bob.send(new Utf8Buffer().add("1", "bob").add("5", "alice").add("14", longText), Signature.MESSAGE, 0, 0);
        ListMenu chat = Phone.screen("bob");
        // Two message lines and the write field.
        Phone.waitFor(() -> chat.items.size() == 3);
        assertEquals("bob: hi alice\nbob: " + longText + "\n\n", Phone.texts(chat));
        assertTrue("a long message wraps", ((TextItem) chat.items.elementAt(1)).model.getLines().size() > 1);
    }

    /** Where the screen is scrolled to. */
    static int offset(ListMenu screen) {
        try {
            // offset is private, so it is read by reflection.
            Field offset = ListMenu.class.getDeclaredField("offset");
            offset.setAccessible(true);
            return offset.getInt(screen);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    @Test
    public void longConversationKeepsTheWriteFieldInViewAndScrollsBack() throws Exception {
        for (int i = 0; i < 20; i++) {
            bob.send(new Utf8Buffer().add("1", "bob").add("5", "alice").add("14", "line " + i), Signature.MESSAGE, 0, 0);
        }
        ListMenu chat = Phone.screen("bob");
        // 20 message lines and the write field.
        Phone.waitFor(() -> chat.items.size() == 21);
        Component field = (Component) chat.items.lastElement();
        int view = Phone.canvas.getHeight() - ScreenCanvas.getBarHeight() - ScreenCanvas.getFooterHeight();
        int bottom = 0;
        for (Object item : chat.items) bottom += ((Component) item).getHeight();
        // The scroll position that shows the bottom of the column, where the focused write field
        // is.
        int end = bottom - view;
        Phone.waitFor(() -> offset(chat) == end);
        assertTrue(field.hasFocus);
        // No item above the field takes the focus, so UP scrolls a line and the field keeps it.
        Phone.press(Canvas.UP);
        Phone.waitFor(() -> offset(chat) == end - ScreenCanvas.bodyFont.getHeight());
        assertTrue("the write field keeps the focus", field.hasFocus);
    }
}
