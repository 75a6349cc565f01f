import javax.microedition.lcdui.Command;

/**
 * Receives the commands fired by the components of the canvas.
 */
public interface CommandListener2 {
	void commandAction(Command command, Component source); }
// EOF //
