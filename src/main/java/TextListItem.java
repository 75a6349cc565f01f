import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextListItem extends Component {
    public Object data;
    public boolean selected = false;
    /**
     * Non-null by default, so a background bar is drawn unless this is set to null.
     */
    public Integer highlightColor = new Integer(0);
    private TextBlock layout = new TextBlock();
    public boolean highlighted = false;

    public TextListItem() {}

    public TextListItem(String text, Object data, boolean selected) {
        this.layout.setText(text);
        this.data = data;
        this.selected = selected;
    }

    public final void paint(Graphics g) {
        // Highlighted items use the shared accent colour; a null colour means no background.
        Integer useHighlight = null;
        if (this.highlighted) {
            useHighlight = ScreenCanvas.accentColor;
        } else {
            useHighlight = this.highlightColor;
        }
        Vector lines = this.layout.getLines();
        int lineHeight = this.layout.getLineHeight();
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            if (useHighlight != null) {
                g.setColor(useHighlight);
                // The bar covers only the measured text width plus one pixel from x = 1. Text
                // starts at x = 2, leaving a 1-pixel margin each side.
                g.fillRect(1, i * lineHeight, this.layout.measureWidth(line) + 1, lineHeight);
            }
            this.layout.font.drawAligned(g, line, 2, i * lineHeight, this.width, lineHeight, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void layout() {
        this.contentWidth = this.width;
        // The text is rewrapped to the current width before its height is read. The height is then
        // raised to minHeight if smaller.
        this.layout.layoutLines(this.width, false);
        setHeight(this.layout.getHeight());
        if (this.minHeight > getHeight()) {
            setHeight(this.minHeight);
        }
    }

    public final void setTextStyle(BitmapFont font) {
        this.layout.setFont(font);
    }
}
