import java.util.Vector;

/**
 * Text laid out in lines: split at '\n' and, when wrapping, at the words that pass the width.
 */
public final class TextBlock {
	public String text = "";
	public BitmapFont font = ScreenCanvas.bodyFont;
	// width of the widest line after layout
	public int maxLineWidth = 0;
	private boolean wrapEnabled = false;
	private Vector lines = new Vector();

	public final void setText(String text) { this.text = text; }

	public final void setFont(BitmapFont font) { this.font = font; }

	public final void setWrapEnabled(boolean wrap) { wrapEnabled = wrap; }

	public final Vector getLines() { return lines; }

	public final int getLineHeight() { return font.getHeight(); }

	public final int getHeight() { return lines.size() * getLineHeight(); }

	public final int measureWidth(String s) { return font.getStringWidth(s); }

	public final void layoutLines(int width, boolean wrap) {
		Vector result = new Vector();
		int start = 0;
		while(true) {
			// Empty text gives one empty line, and a trailing '\n' an empty last line.
			int end = text.indexOf('\n', start);
			if(end < 0) end = text.length();
			String paragraph = text.substring(start, end);
			// wrap forces wrapping for this layout even when wrapEnabled is off.
			if(wrap || wrapEnabled) wrapWords(paragraph, width, result);
			else result.addElement(paragraph);
			if(end == text.length()) break;
			start = end + 1; }
		int widest = 0;
		for(int i=0; i<result.size(); ++i) {
			int w = measureWidth((String) result.elementAt(i));
			if(w > widest) widest = w; }
		maxLineWidth = widest;
		lines = result; }

	private void wrapWords(String paragraph, int width, Vector result) {
		String line = "";
		int start = 0;
		while(start < paragraph.length()) {
			int end = paragraph.indexOf(' ', start);
			if(end < 0) end = paragraph.length();
			String word = paragraph.substring(start, end);
			String joined = line.length() == 0 ? word : line + " " + word;
			// A word wider than the width is not broken: it goes on a line of its own.
			if(line.length() > 0 && measureWidth(joined) > width) {
				result.addElement(line);
				line = word; }
			else line = joined;
			start = end + 1; }
		// The last line is always added, so an empty paragraph keeps its line.
		result.addElement(line); } }
// EOF //
