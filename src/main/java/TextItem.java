import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class TextItem extends Component {
	// 0 = center, 3 = top, 4 = bottom
	public int horizontalAlign = 0;
	// 2 = left, 0 = center, 1 = right; -1 = none
	public int verticalAlign = -1;
	public Integer itemColor = null;
	public boolean bordered = false;
	public boolean focusable = false;
	public Integer backgroundColor = null;
	public TextBlock model = new TextBlock();
	public Integer selectionColor = null;

	public TextItem() {}

	public TextItem(String text) { setText(text); }

	public TextItem(String text, boolean singleLine) {
		setText(text);
		model.setWrapEnabled(!singleLine);
	}

	public void paint(Graphics g) {
		int H = width;
		int V = getHeight();
		int x0 = 0;
		paintBackground(g);
		int LW = model.scrollPos + 6;
		if(verticalAlign != -1 && LW < H) switch(verticalAlign) {
			case 2: x0 = 0; break;
			case 0: x0 = (H - LW) / 2; break;
			case 1: x0 = (H - LW); break; } 
		int pad = 2;
		if(bordered) ++pad;
		int y0 = 0;
		int midY = model.getHeight() / 2;
		if(horizontalAlign == 0) y0 = V / 2 - midY;
		else if(horizontalAlign == 3) y0 = 0;
		else if(horizontalAlign == 4) y0 = V - midY - midY;
		Vector L = model.getLines();
		int lh = model.getLineHeight();
		Integer bg = null;
		if(expanded && hasCommand()) bg = ScreenCanvas.accentColor;
		else bg = itemColor;
		for(int i=0; i<L.size(); ++i) {
			String s = (String) L.elementAt(i);
			int sw = model.measureWidth(s);
			if(bg != null) {
				g.setColor(bg.intValue());
				g.fillRect(x0 + pad - 1, y0+i*(lh+0), sw+2, lh); }
			if(!s.equals("")) {
				model.font.drawAligned(g, s,
					x0 + pad,
					y0+i*(lh+0), sw, lh-1,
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
		if(key == Canvas.UP || key == Canvas.DOWN) {
			expanded = !expanded;
			return expanded; }
		if(key == Canvas.FIRE) return fire();
		return false; }

	public void setText(String s) {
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
		int scrollY = 0;
		int w = width - 1;
		if(selectionColor != null) {
			int wrapWidth = selectionColor.intValue();
			if(wrapWidth > w) wrapWidth = w;
			model.layoutLines(wrapWidth, true); }
		else model.layoutLines(w, false);
		scrollY += model.scrollPos + 6;
		int h = model.getHeight() + 2;
		setHeight(h);
		if(maxHeight > getHeight()) setHeight(maxHeight);
		this.scrollY = scrollY;
		needsLayout = false; }

	public boolean hasCommand() { return focusable; } }
// EOF //
