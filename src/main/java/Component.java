/*
 * Base UI element that holds a size, a focus flag and an optional command with a listener.
 * Subclasses override paint, layout and the input handlers, whose defaults draw nothing and report
 * the event as unhandled. The size setters only mark needsLayout when the value actually changes,
 * so layout can return early. Screen-level actions are passed to the attached navigator and do
 * nothing when none is attached.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class Component {
	/**
	 * Shared counter that gives each new instance its own serial; equals compares nothing but
	 * these serials.
	 */
	private static int instanceCount = 0;
	public int serial;
	private int height = -1;
	public int width = -1;
	public int contentWidth;
	public int minHeight;
	private Command command = null;
	private CommandListener2 listener = null;
	public boolean hasFocus = false;
	public boolean needsLayout = true;
	public ListMenu navigator = null;

	public Component() {
		serial = instanceCount++; }

	public void paint(Graphics g) {}

	public boolean hasCommand() {
		if(command == null) return false;
		else return true; }

	public boolean isSelectable() { return false; }

	public boolean handleKey(int keyCode) { return false; }

	public boolean handlePointer(int x, int y) { return false; }

	public void layout() {}

	public int getHeight() { return height; }

	public final void setHeight(int i) { if(height != i) { height = i; needsLayout = true; } }

	public final void setWidth(int i) { if(width != i) { width = i; needsLayout = true; } }

	public void setCommand(Command command) { this.command = command; }

	public void setListener(CommandListener2 l) { listener = l; }

	/**
	 * Returns false without notifying anyone when either the listener or the command is missing;
	 * otherwise this component is passed as the source.
	 */
	public final boolean fire() {
		if(listener == null || command == null) return false;
		listener.commandAction(command, this);
		return true; }

	public boolean equals(Object a) {
		if(!(a instanceof Component)) return false;
		Component that = (Component) a;
		if(that.serial != this.serial) return false;
		return true; }

	public final void notifyChanged() { if(navigator != null) navigator.refreshItem(this); }

	public void show(Displayable displayable) { if(navigator != null) navigator.show(displayable); }

	public void dismiss() { if(navigator != null) navigator.dismiss(); } }
// EOF //
