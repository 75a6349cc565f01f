/*
 * List of TextListItem rows, each drawn with a box marker (multiSelect) or a round marker, with
 * the item's text to the right. layout stacks the items vertically and sets the list height to
 * their sum, or to minHeight if that is larger. Focus is an index that may sit at -1 or at
 * items.size() to show that focus has left the list above or below. Keys and taps move the focus,
 * toggle selection and fire the command. In single-select mode, selecting one item clears all the
 * others.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SelectList extends Component {
	public boolean multiSelect = false;
	private BitmapFont itemFont = ScreenCanvas.bodyFont;
	private Integer itemBackground = null;
	private Integer background = null;
	private boolean bordered = false;
	private Vector items = new Vector();
	private int indent = 0;
	private Image checkedIcon = null;
	private Image uncheckedIcon = null;
	/**
	 * Side length of the marker: 60% of the font height, e.g. a 20 px font gives 12 px.
	 */
	public int itemSize = itemFont.getHeight() * 6 / 10;
	private int focusIndex = -1;

	/**
	 * Focus at items.size() lies past the last row, so a following UP key lands on the last item.
	 */
	public final void setFocusAtEnd(boolean b) {
		if(items.size() == 0 || !b) focusIndex = -1;
		else focusIndex = items.size(); }

	public final void addItem(TextListItem item) {
		item.setTextStyle(itemFont);
		item.highlightColor = itemBackground;
		items.addElement(item); }

	public final void paint(Graphics g) {
		int width = this.width;
		int height = getHeight();
		if(background != null) {
			g.setColor(background.intValue());
			g.fillRect(0, 0, width, height); }
		int y = 0;
		// Marker x comes after a 2 px margin and the indent; the text starts one pixel past the
		// marker.
		int cx = 2 + indent;
		int textx = cx + itemSize + 1; 
		// Shifts the marker down by a fifth of the font height, e.g. 4 px for a 20 px font.
		int yFudge = itemFont.getHeight() / 5;
		for(int i=0; i<items.size(); ++i) {
			TextListItem item = (TextListItem) items.elementAt(i);
			int dy = y;
			if(item.selected) {
				if(checkedIcon != null) g.drawImage(checkedIcon, 0, dy, Graphics.LEFT|Graphics.TOP);
				else {
					g.setColor(ScreenCanvas.whiteColor);
					if(multiSelect) {
						// Checked box: a white square crossed by both diagonals.
						g.fillRect(cx, dy + yFudge, itemSize, itemSize);
						g.setColor(ScreenCanvas.blackColor);
						g.drawLine(cx, dy + yFudge,
							cx+itemSize, dy + yFudge + itemSize);
						g.drawLine(cx, dy + yFudge + itemSize,
							cx+itemSize, dy + yFudge);
						g.drawRect(cx, dy + yFudge, itemSize, itemSize); }
					else {
						// Checked radio: a round outline with a filled square inside it.
						g.fillRoundRect(cx, dy + yFudge, itemSize, itemSize, itemSize, itemSize);
						g.setColor(ScreenCanvas.blackColor);
						g.drawRoundRect(cx, dy + yFudge, itemSize, itemSize, itemSize, itemSize);
						g.fillRect(cx+2, dy + yFudge + 2, itemSize - 3, itemSize - 3); } } }
			else {
				if(uncheckedIcon != null) g.drawImage(uncheckedIcon, 0, dy, Graphics.LEFT|Graphics.TOP);
				else {
					g.setColor(ScreenCanvas.whiteColor);
					if(multiSelect) {
						g.fillRect(cx, dy + yFudge, itemSize, itemSize);
						g.setColor(ScreenCanvas.blackColor);
						g.drawRect(cx, dy + yFudge, itemSize, itemSize); }
					else {
						g.fillRoundRect(cx, dy + yFudge, itemSize, itemSize, itemSize, itemSize);
						g.setColor(ScreenCanvas.blackColor);
						g.drawRoundRect(cx, dy + yFudge, itemSize, itemSize, itemSize, itemSize); } } }
			// Items paint from their own origin, so the graphics are shifted to this row's text
			// column and then shifted back.
			g.translate(textx, dy);
			// The highlight flag is raised only while the focused row paints, so it stays false at
			// all other times.
			if(focusIndex == i) item.highlighted = true;
			item.paint(g);
			if(focusIndex == i) item.highlighted = false;
			g.translate(-textx, -dy);
			y += item.getHeight(); }
		if(bordered) {
			g.setColor(ScreenCanvas.borderColor);
			g.drawRect(0, 0, width-1, getHeight()-1); } }

	public final void layout() {
		if(!needsLayout) return;
		int y = 0;
		int w = width;
		contentWidth = w;
		for(int i=0; i<items.size(); ++i) {
			Component item = (Component) items.elementAt(i);
			// Each item gets the width left over after the marker and the indent, and at least the
			// marker's height.
			item.setWidth(w - itemSize - indent);
			item.minHeight = itemSize;
			item.layout();
			y += item.getHeight(); }
		setHeight(y);
		if(minHeight > getHeight()) setHeight(minHeight);
		needsLayout = false; }

	/**
	 * Picks the first row whose bottom edge is at or below y; e.g. with rows 20 px high, y = 25
	 * selects row 1. A y below all rows changes nothing, but the event is still consumed.
	 */
	public final boolean handlePointer(int x, int y) {
		int i = 0;
		int itemY = 0;
		for(; i<items.size(); ++i) {
			TextListItem item = (TextListItem) items.elementAt(i);
			itemY += item.getHeight();
			if(itemY >= y) break; }
		if(i < items.size()) {
			focusIndex = i;
			toggleFocused();
			fire(); }
		return true; }

	public final boolean handleKey(int key) {
		switch(key) {
		case Canvas.FIRE: {
			// FIRE fires the command even when no row has focus.
			if(focusIndex >= 0 && focusIndex < items.size()) toggleFocused();
			fire();
			return true; }
		case Canvas.UP: {
			// Returning false lets the container move focus away, with -1 recording that it left
			// upward.
			if(focusIndex <= 0) {
				focusIndex = -1;
				return false; }
			--focusIndex;
			return true; }
		case Canvas.DOWN: {
			// Same as UP but downward, leaving focus parked at items.size().
			if(focusIndex >= items.size()-1) {
				focusIndex = items.size();
				return false; }
			++focusIndex;
			return true; }
		// Other keys are consumed and have no effect.
		default: {
			return true; } } }

	private void toggleFocused() {
		if(focusIndex < 0 || focusIndex >= items.size()) return;
		TextListItem item = (TextListItem) items.elementAt(focusIndex);
		// In single-select mode an already selected item stays selected, so tapping it again
		// cannot clear the choice.
		if(multiSelect) item.selected = !item.selected;
		else if(item.selected) ;
		else {
			item.selected = true;
			for(int i=0; i<focusIndex; ++i)
				((TextListItem)items.elementAt(i)).selected = false;
			for(int i=focusIndex+1; i<items.size(); ++i)
				((TextListItem) items.elementAt(i)).selected = false; } }

	public final void setIndent(int x) { if(indent != x) { indent = x; needsLayout = true; } }

	public final Vector getSelected() {
		Vector v = new Vector();
		for(int i=0; i<items.size(); ++i) {
			TextListItem item = (TextListItem) items.elementAt(i);
			if(item.selected) v.addElement(item); }
		return v; }

	/**
	 * Always true, so the list counts as having a command whether or not one is set.
	 */
	public final boolean hasCommand() { return true; } }
// EOF //
