import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingCanvas extends Canvas {
    /**
     * Starts at 3, so the first paint shows three dots, then 0, 1, 2, 3 dots on later paints.
     */
    private int dotPhase = 3;
    private Font loadingFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL);
    private Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public Image logo = null;
    public String title;

    public final void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        // -1 sets RGB 0xFFFFFF (white) as the background; 0 is black text.
        g.setColor(-1);
        g.fillRect(0, 0, width, height);
        g.setColor(0);
        String text = "Loading";
        // Half widths, so subtracting them from width / 2 centres the text.
        int loadingWidth = this.loadingFont.stringWidth(text) / 2;
        int logoSpace = 0;
        int logoHeight = 0;
        int titleWidth = 0;
        if (this.logo != null) {
            // With a title, the logo sits left of it with a 4-pixel gap.
            logoSpace = this.logo.getWidth() + 4;
            logoHeight = this.logo.getHeight();
        }
        if (this.title != null) {
            titleWidth = this.titleFont.stringWidth(this.title) / 2;
        } else if (this.logo != null) {
            // Without a title, half the logo width is subtracted so the logo itself is centred.
            logoSpace = this.logo.getWidth() / 2;
        }
        // The top band is as tall as the taller of the title font and the logo. The title is
        // centred within that band, and "Loading" starts at the vertical middle.
        int layoutHeight = this.titleFont.getHeight();
        if (layoutHeight < logoHeight) {
            layoutHeight = logoHeight;
        }
        for (int i = 0; i < this.dotPhase % 4; i++) {
            text = new StringBuffer(String.valueOf(text)).append(".").toString();
        }
        // Advances once per paint, so the dots move only as often as repaints happen.
        this.dotPhase++;
        if (this.logo != null) {
            g.drawImage(this.logo, width / 2 - titleWidth - logoSpace, height / 2 - layoutHeight, Graphics.TOP | Graphics.LEFT);
        }
        if (this.title != null) {
            g.setFont(this.titleFont);
            g.drawString(this.title, width / 2 - titleWidth, height / 2 - layoutHeight / 2 - this.titleFont.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        }
        g.setFont(this.loadingFont);
        g.drawString(text, width / 2 - loadingWidth, height / 2, Graphics.TOP | Graphics.LEFT);
    }

    public final void setTitle(String title) {
        this.title = title;
    }
}
