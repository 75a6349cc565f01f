import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The program as it starts: the sign-in screen, its focus and fields, and Exit.
 */
public class StartTest {
    @Before
    public void start() {
        Phone.start();
    }

    @After
    public void stop() throws Exception {
        Phone.stop();
    }

    @Test
    public void startShowsSignInScreenWithMovingFocus() {
        ListMenu screen = Phone.screen("YMTiny");
        assertEquals("Yahoo ID\n\nPassword\n\nSign in\n", Phone.texts(screen));
        assertEquals("Exit", screen.rightCommand.getLabel());
        Component id = (Component) screen.items.elementAt(1);
        Component password = (Component) screen.items.elementAt(3);
        Component button = (Component) screen.items.elementAt(4);
        assertTrue(id.expanded);
        Phone.press(Canvas.DOWN);
        assertFalse(id.expanded);
        assertTrue(password.expanded);
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.DOWN);
        assertTrue("the last item keeps the focus", button.expanded);
        Phone.press(Canvas.UP);
        assertTrue(password.expanded);
        assertFalse(button.expanded);
    }

    @Test
    public void editingFieldKeepsOkAndDropsCancel() {
        ListMenu screen = Phone.screen("YMTiny");
        FormController id = (FormController) screen.items.elementAt(1);
        assertEquals(TextField.ANY, Phone.edit("alice", true).getConstraints());
        assertEquals("alice", id.getText());
        Phone.waitFor(() -> Phone.current() == Phone.canvas);
        Phone.edit("bob", false);
        assertEquals("alice", id.getText());
        Phone.waitFor(() -> Phone.current() == Phone.canvas);
        Phone.press(Canvas.DOWN);
        assertEquals(TextField.PASSWORD, Phone.edit("secret", true).getConstraints());
        assertEquals("secret", ((FormController) screen.items.elementAt(3)).getText());
    }

    @Test
    public void exitEndsTheMidlet() {
        Phone.screen("YMTiny");
        Phone.key(Phone.RIGHT_SOFT_KEY);
        Phone.waitFor(() -> !(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof YMTiny));
        assertNull(ScreenCanvas.getInstance(null));
    }

    @Test
    public void textBlockWrapsWordsAtWidthAndSplitsLines() {
        TextBlock block = new TextBlock();
        block.setText("one two three\nfour");
        int width = block.measureWidth("one two");
        block.layoutLines(width, false);
        assertEquals("[one two three, four]", block.getLines().toString());
        assertEquals(block.measureWidth("one two three"), block.scrollPos);
        block.layoutLines(width, true);
        assertEquals("[one two, three, four]", block.getLines().toString());
        assertEquals(width, block.scrollPos);
        assertEquals(3 * block.getLineHeight(), block.getHeight());
        block.setWrapEnabled(true);
        block.layoutLines(width - 1, false);
        assertEquals("[one, two, three, four]", block.getLines().toString());
    }
}
