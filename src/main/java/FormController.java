import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * An editable field: FIRE edits its text in an InputForm.
 */
public final class FormController extends TextItem {
	public int maxLength;
	public int constraints;

	public FormController(String text, int maxLength, int constraints) {
		super(text);
		this.maxLength = maxLength;
		this.constraints = constraints;
		focusable = true;
		bordered = true; }

	// the focus fills the field, which may have no text to highlight
	public final void paint(Graphics g) {
		backgroundColor = hasFocus ? ScreenCanvas.accentColor : null;
		super.paint(g); }

	public final boolean handleKey(int key) {
		// Only FIRE opens the editor; other keys are handled as by TextItem.
		if(key != Canvas.FIRE) return super.handleKey(key);
		show(new InputForm(this));
		return true; }

	/**
	 * Takes the edited text, returns to the canvas and fires the field's command.
	 */
	public final void apply(String text) {
		// The text is set before fire, so a command such as Send reads the new text; an empty text
		// still fires.
		setText(text);
		dismiss();
		notifyChanged();
		fire(); } }
// EOF //
