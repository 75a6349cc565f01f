import javax.microedition.lcdui.Graphics;

/**
 * A menu shown as a panel over the current screen, just above its footer.
 */
public final class LayoutAnchor extends ListMenu {
	public int x = 0;
	public int y = 0;

	public LayoutAnchor(CommandListener2 owner) { super(null, owner); }

	protected int top() { return 2; }

	protected int bottom() { return getHeight() - 2; }

	/**
	 * As wide as the screen less the scroll bar, as high as its items; the first that takes the
	 * focus has it.
	 */
	public final void layout() {
		setWidth(ScreenCanvas.getInstance(null).getWidth() - ScreenCanvas.scrollBarWidth);
		super.layout();
		setHeight(topOf(items.size()) + 4);
		reselectCurrent(); }

	/**
	 * Places the panel just above the footer.
	 */
	public final void refresh() {
		x = 0;
		y = ScreenCanvas.getInstance(null).getHeight() - ScreenCanvas.getFooterHeight() - getHeight(); }

	public final void paint(Graphics g) {
		g.setColor(ScreenCanvas.backgroundColor);
		g.fillRect(0, 0, width, getHeight());
		paintItems(g);
		g.setClip(0, 0, width, getHeight());
		g.setColor(ScreenCanvas.borderColor);
		g.drawRect(0, 0, width - 1, getHeight() - 1); } }
// EOF //
