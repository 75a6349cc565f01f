/**
 * Holds a piece of text.
 */
public final class Caption
{
    /**
     * Public and mutable; callers may replace the text at any time.
     */
    public String text;

    /**
     * Stores the text.
     * @param text Text to hold.
     */
    public Caption(String text)
    {
        this.text = text;
    }
}
