import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A font drawn either with a system font or with glyphs cut from a single image.
 */
public final class BitmapFont
{
    /**
     * Font type: system, image-based or glyph-based.
     */
    private byte fontType;

    /**
     * Font color.
     */
    private int color;

    /**
     * Font family.
     *
     * @see Font
     */
    private int fontFace;

    /**
     * Font style: plain, italic, bold etc.
     *
     * @see Font
     */
    private int style;

    /**
     * Font size; for a glyph-based font the height of the image.
     */
    private int size;

    /**
     * Image font where all the glyphs of the image are.
     */
    private Image sheet;

    /**
     * Separate glyph images, indexed like charCodes.
     */
    private Image[] glyphs;

    /**
     * Width in pixels of each glyph.
     */
    private byte[] advances;

    /**
     * Width of a space, also used for unknown characters.
     */
    private byte spaceWidth;

    /**
     * Space between the letters in pixels.
     */
    private byte spacing;

    /**
     * X offset of each glyph within the sheet.
     */
    private short[] offsets;

    /**
     * Sorted character codes; index i belongs to glyph i.
     */
    private char[] charCodes;

    /**
     * Creates a font drawn with a system font.
     *
     * @param color A color value.
     * @param face Typeface (<code>FACE_SYSTEM</code>, <code>FACE_PROPORTIONAL</code>,
     * <code>FACE_MONOSPACE</code>).
     * @param size Font size.
     * @param style Font style (<code>STYLE_PLAIN</code> and <code>STYLE_BOLD</code>,
     * <code>STYLE_UNDERLINED</code> or <code>STYLE_ITALIC</code>).
     */
    public BitmapFont(int color, int face, int size, int style)
    {
        this.color = color;
        this.fontFace = face;
        this.size = size;
        this.style = style;
        this.fontType = SystemBased;
    }

    /**
     * Two fonts match when color, face, size, style and type all agree. The sheet and glyph tables
     * take no part in the comparison, and a null argument never matches.
     */
    public final boolean matchesFont(BitmapFont f)
    {
        if (f == null) return false;
        if (color != f.color || fontFace != f.fontFace || size != f.size || style != f.style || fontType != f.fontType) return false;
        return true;
    }

    /** Identifies the type of font as a system font i.e. one using the default font. */
    private static final byte SystemBased = 0;

    /**
     * Builds a glyph font from one image. widths and charcodes are paired by index, so widths must
     * be at least as long as charcodes. Both arrays are copied, so later changes by the caller do
     * not reach the font.
     */
    public BitmapFont(Image image, char[] charcodes, byte[] widths, byte space)
    {
        load(image, widths, charcodes, space);
    }

    /**
     * Sets up the glyph tables for a font drawn from a single image.
     *
     * @param image Image holding all glyphs side by side.
     * @param advances Width of each glyph.
     * @param charCodes Character codes for mapping onto glyphs.
     * @param spacing Space between the letters.
     */
    private final void load(Image image, byte[] advances, char[] charCodes, byte spacing)
    {
        sheet = image;
        /* Font size is the height of the image. */
        size = image.getHeight();
        /* Copies the glyph widths. */
        this.advances = new byte[advances.length];
        for (short x = 0; x < advances.length; x++) this.advances[x] = advances[x];
        this.charCodes = new char[charCodes.length];
        /* Copies the character codes. */
        for (short x = 0; x < charCodes.length; x++) this.charCodes[x] = charCodes[x];
        /* Default space width. */
        spaceWidth = (byte) IntMath.divide(size, 5);
        this.spacing = spacing;
        /* Offset of each glyph within the image. */
        this.offsets = new short[advances.length];
        // Offsets are running sums of the widths in sheet order; e.g. widths {5, 3, 4} give
        // offsets {0, 5, 8}. They must be built before the sort below, which moves each offset
        // together with its glyph.
        for (short x = 1; x < advances.length; x++) this.offsets[x] = (short) (this.offsets[x - 1] + advances[x - 1]);
        fontType = BitmapFont.GlyphBased;
        // Exchange sort into ascending code order, which findGlyphIndex relies on. Advances and
        // offsets move with their codes so index i still describes one glyph. It is quadratic but
        // runs once per font, and equal codes end up adjacent.
        for (short x = 0; x < this.charCodes.length; x++)
        {
            for (short y = (short) (x + 1); y < this.charCodes.length; y++)
            {
                if (this.charCodes[y] < this.charCodes[x])
                {
                    char tempCharCode = this.charCodes[x];
                    byte tempAdvance = this.advances[x];
                    short tempOffset = this.offsets[x];
                    this.charCodes[x] = this.charCodes[y];
                    this.advances[x] = this.advances[y];
                    this.offsets[x] = this.offsets[y];
                    this.charCodes[y] = tempCharCode;
                    this.advances[y] = tempAdvance;
                    this.offsets[y] = tempOffset;
                }
            }
        }
    }

    /**
     * Checks if the font is derived from the set of images.
     *
     * @return <code>true</code> if the font is bitmap referenced.
     */
    public final boolean isImageBased()
    {
        // Both ImageBased and GlyphBased count as image-based here.
        if (fontType != SystemBased) return true;
        return false;
    }

    /**
     * Gets height of the font in pixels.
     *
     * @return The height of the font.
     */
    public final int getHeight()
    {
        // For a glyph font, size holds the sheet height set in load, not a Font size constant.
        if (this.isImageBased()) return size;
        return Font.getFont(fontFace, style, size).getHeight();
    }

    /**
     * Determines the width of the given text as drawn with this font in pixels.
     *
     * @param text Text.
     * @return The width of the given text as drawn using this font.
     */
    public final int getStringWidth(String text)
    {
        if (this.isImageBased()) return measureText(text);
        return Font.getFont(fontFace, style, size).stringWidth(text);
    }

    /**
     * Determines the width of the given character.
     *
     * @param ch A character.
     * @return The width of the given character as drawn using this font.
     */
    public final int getCharWidth(char ch)
    {
        if (this.isImageBased()) return getGlyphAdvance(ch);
        return Font.getFont(this.fontFace, this.style, this.size).charWidth(ch);
    }

    /**
     * Draws text aligned within a region.
     *
     * @param graphics Graphics object.
     * @param text Text to draw.
     * @param px Reference X coordinate.
     * @param py Reference Y coordinate.
     * @param width Region width.
     * @param height Region height.
     * @param anchor The anchor point for positioning the text.
     */
    public final void drawAligned(Graphics graphics, String text, int px, int py, int width, int height, int anchor)
    {
        /* Horizontal alignment. */
        if ((anchor & Graphics.HCENTER) != 0)
        {
            px += width / 2;
        }
        else if ((anchor & Graphics.RIGHT) != 0)
        {
            px += width;
        }
        /* Vertical alignment. */
        if ((anchor & Graphics.VCENTER) != 0)
        {
            // Vertical centring is done here by moving py down by half the leftover height and
            // then drawing with TOP. For example, region height 20 and font height 12 give py + 4.
            // Only the horizontal bits of anchor are kept.
            drawText(graphics, text, px, py + ((height - getHeight()) / 2), (anchor & (Graphics.HCENTER
                | Graphics.LEFT | Graphics.RIGHT)) | Graphics.TOP);
        }
        else if ((anchor & Graphics.BOTTOM) != 0)
        {
            // The top of the text is placed at py + height minus the font height.
            drawText(graphics, text, px, py + height - getHeight(), (anchor & (Graphics.HCENTER | Graphics.LEFT
                | Graphics.RIGHT)) | Graphics.TOP);
        }
        else
        {
            // Any other anchor is passed on unchanged, so for image fonts it must also satisfy the
            // flag rules of drawGlyphs.
            drawText(graphics, text, px, py, anchor);
        }
    }

    /**
     * Draws the text using the font onto the graphics object.
     *
     * @param graphics The graphics object to draw the text onto.
     * @param text The actual text itself.
     * @param px The x coordinate at which to start drawing the given text on the graphics
     * object.
     * @param py The y coordinate of the graphics object at which to start drawing the given text.
     * @param flags One or more flags from the Graphics class that are used to position the text on
     * the display. They can be either one horizontal and one vertical constants ORed together or a
     * single flag of value BASELINE.
     */
    private void drawText(Graphics graphics, String text, int px, int py, int flags)
    {
        /* Image-based fonts draw their own glyphs. */
        if (isImageBased())
        {
            drawGlyphs(graphics, text, px, py, flags);
            return;
        }
        // The system font and color are set on every call, so state left on graphics by other
        // drawing does not matter.
        graphics.setFont(Font.getFont(fontFace, style, size));
        graphics.setColor(color);
        graphics.drawString(text, px, py, flags);
    }

    /**
     * Performs a binary search to find the array index corresponding to the key codes stored in the
     * charCodes array.
     *
     * @param key The key code.
     * @return The array index of the charCodes array corresponding to the key.
     */
    private final short findGlyphIndex(char key)
    {
        // Lower-bound search over the sorted codes. Invariant: charCodes[index0] < key <=
        // charCodes[index1], with -1 and count acting as sentinels. With duplicate codes the
        // lowest matching index is returned; an empty table gives -1.
        short count = (short) charCodes.length;
        short index0 = -1, index1 = count;
        while (index1 - index0 > 1)
        {
            short i = (short) ((index1 + index0) / 2);
            if (charCodes[i] < key)
            {
                index0 = i;
            }
            else
            {
                index1 = i;
            }
        }
        // index1 equals the length when every code is below key.
        if (index1 != charCodes.length && charCodes[index1] == key) return index1;
        return -1;
    }

    /**
     * Gets the width of the glyph for a character.
     *
     * @param n Character.
     * @return Width in pixels.
     */
    private final byte getGlyphAdvance(char n)
    {
        /* Returns the space size, as measured from the image, for this character. */
        if (n == ' ')
        {
            // A space never looks up a glyph, even when one is mapped for it.
            return spaceWidth;
        }
        short x;
        if ((x = findGlyphIndex(n)) == -1)
        {
            // Unmapped characters take the same width as a space.
            return spaceWidth;
        }
        switch (fontType)
        {
            case ImageBased:
                return (byte) glyphs[x].getWidth();
            case GlyphBased:
                return advances[x];
        }
        // Only a type other than ImageBased and GlyphBased reaches here.
        return 0;
    }

    /**
     * Adds up the widths of the characters in the string with the spacing between them.<br>The
     * spacing after the last character is not counted.
     *
     * @param text The string whose length is being measured.
     * @return The length of the corresponding string as measured from the image.
     */
    private final int measureText(String text)
    {
        // An empty string measures 0, with no spacing subtracted.
        if (text.length() == 0) return 0;
        int n = 0;
        // Each character adds its width plus spacing, and the trailing spacing is removed below.
        // For example, widths 5 and 3 with spacing 1 give 5 + 1 + 3 + 1 - 1 = 9.
        for (int i = 0; i < text.length(); i++) n += getGlyphAdvance(text.charAt(i)) + spacing;
        if (text.length() > 0) n -= spacing;
        return n;
    }

    /**
     * Draws text with the glyphs of an image-based font.
     *
     * @param graphics The graphics object to draw onto.
     * @param text The string to draw.
     * @param px The x coordinate at which to draw the text.
     * @param py The y coordinate at which to draw the text.
     * @param flags Anchor flags from Graphics.
     */
    private final void drawGlyphs(Graphics graphics, String text, int px, int py, int flags)
    {
        // The clip is saved only for glyph fonts, which narrow it per glyph to cut a single glyph
        // out of the sheet. For other types these values stay 0.
        int px0 = 0, py0 = 0, width0 = 0, height0 = 0;
        if (fontType == GlyphBased)
        {
            px0 = graphics.getClipX();
            py0 = graphics.getClipY();
            width0 = graphics.getClipWidth();
            height0 = graphics.getClipHeight();
        }
        /* Calculates the starting position of the string based on the positioning flag. */
        if ((flags & Graphics.RIGHT) != 0)
        {
            /* Right align the string by drawing characters in reverse order. */
            for (int i = text.length() - 1; i >= 0; i--)
            {
                /* Check for space character. */
                if (text.charAt(i) == ' ')
                {
                    // In this branch px is the right edge of the text and moves left. Spaces and
                    // unmapped characters move it by a space width plus spacing.
                    px -= (spaceWidth + spacing);
                    continue;
                }
                short x;
                if ((x = findGlyphIndex(text.charAt(i))) == -1)
                {
                    px -= (spaceWidth + spacing);
                    continue;
                }
                if (fontType == ImageBased)
                {
                    Image image = glyphs[x];
                    int width = image.getWidth();
                    px -= width;
                    graphics.drawImage(image, px, py, 0);
                }
                else
                {
                    px -= advances[x];
                    // Each glyph first restores the saved clip, because clipRect only intersects
                    // and would otherwise keep shrinking from the previous glyph.
                    graphics.setClip(px0, py0, width0, height0);
                    graphics.clipRect(px, py, advances[x], size);
                    // The sheet is shifted left by the glyph's offset so that only its slice falls
                    // inside the clip.
                    graphics.drawImage(sheet, px - offsets[x], py, 0);
                }
                px -= spacing;
            }
            /* Restore the clip area. */
            graphics.setClip(px0, py0, width0, height0);
        }
        else if ((flags & Graphics.HCENTER) != 0)
        {
            /* Center align the string. */
            int totalWidth = getStringWidth(text);
            // px advances left to right, and each glyph is shifted left by half the total width.
            // For example, a total of 40 puts the first glyph at px - 20.
            int textOffset = totalWidth / 2;
            for (int i = 0; i < text.length(); i++)
            {
                /* Check for space character. */
                if (text.charAt(i) == ' ')
                {
                    px += (spaceWidth + spacing);
                    continue;
                }
                short x;
                if ((x = findGlyphIndex(text.charAt(i))) == -1)
                {
                    px += (spaceWidth + spacing);
                    continue;
                }
                /* Draw the character and update the x position. */
                if (fontType == ImageBased)
                {
                    Image image = glyphs[x];
                    int width = image.getWidth();
                    graphics.drawImage(image, px - textOffset, py, 0);
                    px += width + spacing;
                }
                else
                {
                    graphics.setClip(px0, py0, width0, height0);
                    graphics.clipRect(px - textOffset, py, advances[x], size);
                    graphics.drawImage(sheet, px - offsets[x] - textOffset, py, 0);
                    px += advances[x] + spacing;
                }
            }
            /* Restore the clip area. */
            graphics.setClip(px0, py0, width0, height0);
        }
        else if ((flags & Graphics.LEFT) != 0 || flags == 0)
        {
            // Vertical culling window: a line of height size starting at py overlaps the saved
            // clip only when py0 - size < py < py0 + height0.
            int minY = py0 - size;
            int maxY = py0 + height0;
            for (int i = 0; i < text.length(); i++)
            {
                /* Check for space character. */
                if (text.charAt(i) == ' ')
                {
                    px += (spaceWidth + spacing);
                    continue;
                }
                short x;
                if ((x = findGlyphIndex(text.charAt(i))) == -1)
                {
                    px += (spaceWidth + spacing);
                    continue;
                }
                if (fontType == ImageBased)
                {
                    Image image = glyphs[x];
                    int width = image.getWidth();
                    graphics.drawImage(image, px, py, 0);
                    px += width + spacing;
                }
                else
                {
                    /* Draw only when the line overlaps the clip area. */
                    if (py > minY && py < maxY)
                    {
                        // part is visible
                        graphics.setClip(px0, py0, width0, height0);
                        // The line starts above the clip, so the glyph rectangle is started at the
                        // clip top.
                        if (py < py0)
                        {
                            graphics.clipRect(px, py0, advances[x], size);
                        }
                        else if (py > py0)
                        {
                            // The line starts below the clip top, so the height is limited to what
                            // remains down to the clip bottom.
                            graphics.clipRect(px, py, advances[x], maxY - py);
                        }
                        else
                        {
                            graphics.clipRect(px, py, advances[x], size);
                        }
                        graphics.drawImage(sheet, px - offsets[x], py, 0);
                    }
                    // px advances even when a glyph is culled, so later glyphs keep their
                    // positions.
                    px += advances[x] + spacing;
                }
            }
            /* Restore the clip area. */
            graphics.setClip(px0, py0, width0, height0);
        }
        else
        {
            // Flags must contain RIGHT, HCENTER or LEFT, or be exactly 0; for example, TOP alone
            // ends up here.
            throw new IllegalArgumentException();
        }
    }

    /** Image-based font type. */
    private static final byte ImageBased = 1;

    /** Unicode-based font type. */
    private static final byte GlyphBased = 2;
}
