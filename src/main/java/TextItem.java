/*
 * Text label or button that wraps its text through a TextBlock and draws each line over its own
 * background strip. layout measures the lines against the width, or a smaller wrapWidth, and sets
 * the height and contentWidth. paint then places the block using the alignment codes. When
 * focusable, UP and DOWN toggle focus, FIRE or a tap fires the command, and a focused item's lines
 * use the accent color.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class TextItem extends Component {
	// 0 = center, 3 = top, 4 = bottom
	public int verticalAlign = 0;
	// 2 = left, 0 = center, 1 = right; -1 = none
	public int horizontalAlign = -1;
	public Integer itemColor = null;
	public boolean bordered = false;
	public boolean focusable = false;
	public Integer backgroundColor = null;
	public TextBlock model = new TextBlock();
	public Integer wrapWidth = null;

	public TextItem() {}

	public TextItem(String text) { setText(text); }

	public TextItem(String text, boolean singleLine) {
		setText(text);
		model.setWrapEnabled(!singleLine);
	}

	public void paint(Graphics g) {
		int x0 = 0;
		paintBackground(g);
		// The horizontal offset applies only when the text is narrower than the component; e.g.
		// width 100 and contentWidth 60, centred, give x0 = 20.
		if(horizontalAlign != -1 && contentWidth < width) switch(horizontalAlign) {
			case 2: x0 = 0; break;
			case 0: x0 = (width - contentWidth) / 2; break;
			case 1: x0 = (width - contentWidth); break; } 
		int pad = 2;
		if(bordered) ++pad;
		int y0 = 0;
		int midY = model.getHeight() / 2;
		// Centred text starts half the block height above the middle; e.g. height 40 and block 20
		// give y0 = 10.
		if(verticalAlign == 0) y0 = getHeight() / 2 - midY;
		else if(verticalAlign == 3) y0 = 0;
		else if(verticalAlign == 4) y0 = getHeight() - midY - midY;
		Vector lines = model.getLines();
		int lh = model.getLineHeight();
		Integer bg = null;
		// The accent highlight needs both focus and hasCommand, so items that are not focusable
		// never show it.
		if(hasFocus && hasCommand()) bg = ScreenCanvas.accentColor;
		else bg = itemColor;
		for(int i=0; i<lines.size(); ++i) {
			String s = (String) lines.elementAt(i);
			int sw = model.measureWidth(s);
			if(bg != null) {
				g.setColor(bg.intValue());
				// The strip covers the measured line plus one pixel on each side, starting just
				// left of the text.
				g.fillRect(x0 + pad - 1, y0+i*lh, sw+2, lh); }
			if(!s.equals("")) {
				model.font.drawAligned(g, s,
					x0 + pad,
					y0+i*lh, sw, lh-1,
					Graphics.TOP | Graphics.LEFT); } }
		paintBorder(g); }

	public final void paintBorder(Graphics g) {
		if(bordered) {
			g.setColor(ScreenCanvas.borderColor);
			g.drawRect(0, 0, width-1, getHeight()-1); } }

	public final void paintBackground(Graphics g) {
		if(backgroundColor != null) {
			g.setColor(backgroundColor.intValue());
			g.fillRect(0, 0, width, getHeight()); } }

	public final boolean handlePointer(int x, int y) {
		return handleKey(Canvas.FIRE); }

	public boolean handleKey(int key) {
		// An arrow key entering the item returns true; the next one leaves it and returns false,
		// so the container can move focus on.
		if(key == Canvas.UP || key == Canvas.DOWN) {
			hasFocus = !hasFocus;
			return hasFocus; }
		// Returns whether both a command and a listener were present to fire.
		if(key == Canvas.FIRE) return fire();
		return false; }

	public void setText(String s) {
		// Comparing with the current text avoids marking a relayout when nothing changed.
		if(!model.text.equals(s)) {
			model.setText(s);
			needsLayout = true; } }

	public final String getText() { return model.text; }

	public final void setFont(BitmapFont font) {
		if(model.font != font) {
			model.setFont(font);
			needsLayout = true; } }

	public synchronized void layout() {
		if(!needsLayout) return;
		int w = width - 1;
		// wrapWidth can narrow the lines but never widen them past the component.
		if(wrapWidth != null) {
			int lineWidth = wrapWidth.intValue();
			if(lineWidth > w) lineWidth = w;
			model.layoutLines(lineWidth, true); }
		else model.layoutLines(w, false);
		// Adds 6 px of padding to the widest line, and 2 px to the text height.
		contentWidth = model.maxLineWidth + 6;
		setHeight(model.getHeight() + 2);
		if(minHeight > getHeight()) setHeight(minHeight);
		needsLayout = false; }

	/**
	 * Only focusable items report a command, and that is what turns on the focus highlight in
	 * paint.
	 */
	public boolean hasCommand() { return focusable; } }
// EOF //
