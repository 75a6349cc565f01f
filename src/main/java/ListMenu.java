import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * A screen of the canvas: a title in the top bar, a column of components between the bar and
 * the footer, and the labels of its soft-key commands in the footer.
 */
public class ListMenu extends Component {
	public String title;
	public Command leftCommand = null;
	public Command rightCommand = null;
	public Vector items = new Vector();
	private CommandListener2 owner;
	// the item that has the focus
	private Component focused = null;
	// the scroll position painted, and the one it moves to
	private int offset = 0;
	/**
	 * Kept within 0 to the items' height minus the view; offset follows it in scrollStep.
	 */
	private int target = 0;

	public ListMenu(String title, CommandListener2 owner) {
		this.title = title;
		this.owner = owner; }

	public final void addItem(Component item) { insertItem(item, items.size()); }

	public final void insertItem(Component item, int index) {
		item.navigator = this;
		items.insertElementAt(item, index); }

	private Component itemAt(int i) { return (Component) items.elementAt(i); }

	/** @return Where the items start. */
	protected int top() { return ScreenCanvas.getBarHeight(); }

	/** @return Where the items end. */
	protected int bottom() { return getHeight() - ScreenCanvas.getFooterHeight(); }

	protected final int topOf(int index) {
		int y = 0;
		for(int i=0; i<index; ++i) y += itemAt(i).getHeight();
		return y; }

	public void layout() {
		for(int i=0; i<items.size(); ++i) {
			Component item = itemAt(i);
			// 4 leaves 2 pixels on each side; paintItems and handlePointer shift items by 2.
			item.setWidth(width - ScreenCanvas.scrollBarWidth - 4);
			item.layout(); }
		// Clamped again, since item heights change with the width.
		target = clamp(target); }

	private int clamp(int y) {
		// Items shorter than the view give a negative max, so the target is 0. Example: items 300
		// high in a 250 view allow 0 to 50.
		int max = topOf(items.size()) - (bottom() - top());
		if(y > max) y = max;
		if(y < 0) y = 0;
		return y; }

	/**
	 * Scrolls so that the focused item is in view; one taller than the view is scrolled by a line.
	 * @param step -1 or 1 to scroll a tall item up or down, 0 to leave it.
	 */
	private void keepInView(int step) {
		int index = items.indexOf(focused);
		if(index < 0) return;
		int y = topOf(index);
		int h = focused.getHeight();
		int view = bottom() - top();
		// Example: an item at 100, 400 high, in a 250 view keeps the target within 100 to 250.
		if(h > view) {
			target += step * ScreenCanvas.bodyFont.getHeight();
			if(target < y) target = y;
			if(target > y + h - view) target = y + h - view; }
		else if(y < target) target = y;
		else if(y + h > target + view) target = y + h - view;
		target = clamp(target); }

	/**
	 * Focuses the current item, or the first that takes the focus.
	 */
	public final void reselectCurrent() {
		if(focused == null || !items.contains(focused)) {
			focused = null;
			// Entered with DOWN, so a SelectList starts at its top.
			for(int i=0; i<items.size() && focused == null; ++i) enter(i, Canvas.DOWN); }
		keepInView(0); }

	/**
	 * Moves the focus to an item, which takes it when it accepts the key.
	 */
	private boolean enter(int index, int key) {
		Component item = itemAt(index);
		// Items without a command never take the focus.
		if(!item.hasCommand()) return false;
		// Entered from below, a list starts at its last entry.
		if(key == Canvas.UP && item instanceof SelectList) ((SelectList) item).setFocusAtEnd(true);
		if(!item.handleKey(key)) return false;
		focused = item;
		keepInView(0);
		return true; }

	public boolean isSelectable() { return focused != null; }

	/**
	 * Moves the painted scroll position towards its target.
	 * @return true when it moved.
	 */
	public final boolean scrollStep() {
		if(offset == target) return false;
		// Halves the gap, at least 1 a step: 0 to 100 goes 50, 75, 87, 93, 96, 98, 99, 100.
		int d = (target - offset) / 2;
		if(d == 0) d = target > offset ? 1 : -1;
		offset += d;
		return true; }

	public boolean handleKey(int key) {
		// 9 and 10 are the left and right soft keys, as handlePointer passes them.
		if(key == 9 || key == 10) {
			Command command = key == 9 ? leftCommand : rightCommand;
			if(command == null || owner == null) return false;
			owner.commandAction(command, this);
			return true; }
		int step = 0;
		if(key == Canvas.UP) step = -1;
		else if(key == Canvas.DOWN) step = 1;
		// The focused item gets the key first, so a list moves within itself before the focus
		// leaves it.
		if(focused != null && focused.handleKey(key)) {
			keepInView(step);
			return true; }
		if(step == 0) return false;
		int index = items.indexOf(focused);
		for(int i = index + step; i >= 0 && i < items.size(); i += step)
			if(enter(i, key)) return true;
		// nothing further takes the focus: the current item keeps it and the view scrolls a line
		if(index >= 0) enter(index, step < 0 ? Canvas.DOWN : Canvas.UP);
		target = clamp(target + step * ScreenCanvas.bodyFont.getHeight());
		return true; }

	public boolean handlePointer(int x, int y) {
		// A tap in the footer acts as the soft key of its half.
		if(y >= bottom()) return handleKey(x < width / 2 ? 9 : 10);
		int itemY = top() - offset;
		for(int i=0; i<items.size(); ++i) {
			Component item = itemAt(i);
			if(y >= itemY && y < itemY + item.getHeight()) return item.handlePointer(x - 2, y - itemY);
			itemY += item.getHeight(); }
		return false; }

	public void paint(Graphics g) {
		g.drawImage(ScreenCanvas.getInstance(null).background, 0, 0, Graphics.TOP | Graphics.LEFT);
		if(title != null) ScreenCanvas.titleFont.drawAligned(g, title, 0, 0, width, top(),
			Graphics.HCENTER | Graphics.VCENTER);
		paintItems(g);
		// The footer lies outside the items' clip.
		g.setClip(0, 0, width, getHeight());
		int footer = getHeight() - bottom();
		if(leftCommand != null) ScreenCanvas.titleFont.drawAligned(g, leftCommand.getLabel(),
			2, bottom(), width, footer, Graphics.LEFT | Graphics.VCENTER);
		if(rightCommand != null) ScreenCanvas.titleFont.drawAligned(g, rightCommand.getLabel(),
			0, bottom(), width - 2, footer, Graphics.RIGHT | Graphics.VCENTER); }

	protected final void paintItems(Graphics g) {
		int y = top() - offset;
		for(int i=0; i<items.size(); ++i) {
			Component item = itemAt(i);
			// Set for every item, since an item's paint can change the clip.
			g.setClip(0, top(), width, bottom() - top());
			g.translate(2, y);
			item.paint(g);
			g.translate(-2, -y);
			y += item.getHeight(); } }

	public final void refreshItem(Component item) {
		// One item's height change moves all below it, so the whole column is laid out again.
		layout();
		keepInView(0);
		ScreenCanvas.getInstance(null).requestRedraw(); }

	public final void show(Displayable displayable) { ScreenCanvas.getInstance(null).setDisplayable(displayable); }

	public final void dismiss() { ScreenCanvas.getInstance(null).activate(); } }
// EOF //
