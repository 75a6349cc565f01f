/**
 * Exception carrying a source object and a message; the causing exception is not kept.
 */
public final class WrappedException
    extends BaseException
{
    /**
     * Stores message in the inherited detail field after the superclass takes the source.
     */
    public WrappedException(Object source, String message, Exception thrown)
    {
        super(source);
        this.detail = message;
    }
}
