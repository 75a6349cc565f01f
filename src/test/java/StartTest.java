import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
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
        // Items alternate label and field, so the ID field is item 1, the password field is item 3
        // and the button is item 4.
        assertEquals("Yahoo ID\n\nPassword\n\nSign in\n", Phone.texts(screen));
        assertEquals("Exit", screen.rightCommand.getLabel());
        Component id = (Component) screen.items.elementAt(1);
        Component password = (Component) screen.items.elementAt(3);
        Component button = (Component) screen.items.elementAt(4);
        assertTrue(id.hasFocus);
        Phone.press(Canvas.DOWN);
        assertFalse(id.hasFocus);
        assertTrue(password.hasFocus);
        Phone.press(Canvas.DOWN);
        // The second press lands on the button, and the third finds no item below it.
        Phone.press(Canvas.DOWN);
        assertTrue("the last item keeps the focus", button.hasFocus);
        Phone.press(Canvas.UP);
        assertTrue(password.hasFocus);
        assertFalse(button.hasFocus);
    }

    @Test
    public void editingFieldKeepsOkAndDropsCancel() {
        ListMenu screen = Phone.screen("YMTiny");
        FormController id = (FormController) screen.items.elementAt(1);
        assertEquals(TextField.ANY, Phone.edit("alice", true).getConstraints());
        assertEquals("alice", id.getText());
        // Wait for the canvas to be current again before the next edit. Otherwise the next edit
        // could start while the editor is still shown.
        Phone.waitFor(() -> Phone.current() == Phone.canvas);
        // Passing false leaves the field unchanged, so this edit is dropped.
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
        // The test expects the canvas singleton to be gone once the MIDlet has been destroyed.
        assertNull(ScreenCanvas.getInstance(null));
    }

    @Test
    public void textBlockWrapsWordsAtWidthAndSplitsLines() {
        TextBlock block = new TextBlock();
        block.setText("one two three\nfour");
        // The width fits "one two" exactly, so "three" cannot join that line when wrapping.
        int width = block.measureWidth("one two");
        // Without wrapping, only the newline splits lines, and maxLineWidth is the widest of them.
        block.layoutLines(width, false);
        assertEquals("[one two three, four]", block.getLines().toString());
        assertEquals(block.measureWidth("one two three"), block.maxLineWidth);
        block.layoutLines(width, true);
        assertEquals("[one two, three, four]", block.getLines().toString());
        assertEquals(width, block.maxLineWidth);
        assertEquals(3 * block.getLineHeight(), block.getHeight());
        block.setWrapEnabled(true);
        // Wrapping is now on regardless of the argument. One pixel less than "one two" forces
        // every word onto its own line.
        block.layoutLines(width - 1, false);
        assertEquals("[one, two, three, four]", block.getLines().toString());
        TextItem single = new TextItem("one two three", true);
        single.setWidth(width + 1);
        single.layout();
        assertEquals("[one two three]", single.model.getLines().toString());
    }

    @Test
    public void loadingCanvasPaintsWithNoTitleOrLogo() {
        // The canvas has no title or logo set, and the test only checks that painting does not
        // throw.
        new LoadingCanvas().paint(Image.createImage(176, 208).getGraphics());
    }

    @Test
    public void glyphFontDrawsOnlyInsideTheCallersClip() {
        int[] black = new int[8 * 5];
        Arrays.fill(black, 0xFF000000);
        // The atlas is an 8 by 5 all-black image holding two glyphs, a and b, each 4 pixels wide.
        BitmapFont font = new BitmapFont(Image.createRGBImage(black, 8, 5, false), new char[] {'a', 'b'},
            new byte[] {4, 4}, (byte) 1);
        int[] anchors = {Graphics.LEFT, Graphics.HCENTER, Graphics.RIGHT};
        int[] xs = {5, 15, 25};
        for (int i = 0; i < anchors.length; i++) {
            Image image = Image.createImage(30, 5);
            Graphics g = image.getGraphics();
            // The clip covers x from 10 to 19.
            g.setClip(10, 0, 10, 5);
            font.drawAligned(g, "abab", xs[i], 0, 0, 5, anchors[i] | Graphics.TOP);
            // drawAligned must leave the caller's clip as it found it.
            assertEquals(10, g.getClipX());
            int[] row = new int[30];
            image.getRGB(row, 0, 30, 0, 0, 30, 1);
            for (int x = 0; x < 30; x++) {
                boolean inside = x >= 10 && x < 20;
                // A new mutable image is all white, so any dark pixel outside the clip means a
                // glyph drew past it.
                if (!inside) assertEquals("anchor " + anchors[i] + " x " + x, 0xFFFFFF, row[x] & 0xFFFFFF);
            }
            // Whatever the anchor, some glyph must cover x = 12 inside the clip.
            assertEquals(0, row[12] & 0xFFFFFF);
        }
    }
}
