/*
 * Edit screen for a FormController's text: a TextBox seeded with the owner's text, maximum length
 * and constraints, reporting the outcome through owner.apply.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * Sets up a screen for modifying the content of a field.
 */
public final class InputForm
    extends TextBox
    implements CommandListener
{
    private FormController owner;

    public InputForm(FormController owner)
    {
        super("", owner.getText(), owner.maxLength, owner.constraints);
        this.owner = owner;
        addCommand(new Command("Ok", Command.OK, 1));
        addCommand(new Command("Cancel", Command.BACK, 1));
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable s)
    {
        // Ok hands back the edited string; Cancel, or any other command, re-applies the owner's
        // current text unchanged.
        if (c.getCommandType() == Command.OK) owner.apply(getString());
        else owner.apply(owner.getText());
    }
}
