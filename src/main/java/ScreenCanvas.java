/*
 * Full-screen canvas that shows one ListMenu screen with a stack of overlay panels above it,
 * painting through an offscreen back buffer. run() reschedules itself with Display.callSerially,
 * sleeping 100 ms per pass, and advances slide or reveal transitions or scrolls the topmost view
 * before requesting a repaint. paint() chooses a transition frame, a partial redraw of the topmost
 * view or a full redraw from shared flags set by input handlers and by screen or panel changes.
 * start() must run first, since it creates the panel stack that paint and the input handlers read.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Singleton: the constructor is private and getInstance hands out the one instance until stop()
 * clears it.
 */
public final class ScreenCanvas
    extends Canvas
    implements Runnable
{
    /** Transition sliding in the new screen from the left edge. */
    private static final int SLIDE_IN_FROM_LEFT = 1;

    /** Transition sliding in the new screen from the right edge. */
    private static final int SLIDE_IN_FROM_RIGHT = 2;

    /** Transition revealing a panel upwards from its bottom edge. */
    private static final int PROGRESSIVE_FROM_BOTTOM = 3;

    /** Transition revealing a panel downwards from its top edge. */
    private static final int PROGRESSIVE_FROM_TOP = 4;

    public static int panelGap = 3;

    /**
     * Number of screen animation steps.
     */
    public static int transitionSteps = 3;

    /**
     * Width of the scroll bar column; createBackground recomputes it from the canvas width, and
     * sizeChanged narrows open panels by it.
     */
    public static int scrollBarWidth = 4;

    /**
     * Shared small system fonts: bold for titles, plain for body text.
     */
    public static BitmapFont titleFont = new BitmapFont(0xFFFFFFFF, Font.FACE_SYSTEM, Font.SIZE_SMALL, Font.STYLE_BOLD);

    public static BitmapFont bodyFont = new BitmapFont(0xFF000000, Font.FACE_SYSTEM, Font.SIZE_SMALL, Font.STYLE_PLAIN);

    /**
     * Null before the first getInstance call with a display, and again after stop().
     */
    private static ScreenCanvas instance = null;

    /**
     * Code of the left soft key.
     */
    public static int leftSoftKey = -6;

    /**
     * Code of the right soft key.
     */
    public static int rightSoftKey = -7;

    /**
     * Predefined key codes for specific Java ME platforms.
     */
    private static final Object[][] deviceKeyTable =
    {
        {
            "siemens",
            new Integer(-1),
            new Integer(-4),
        },
        {
            "motorola",
            new Integer(-21),
            new Integer(-22),
        },
        {
            "sharp",
            new Integer(-21),
            new Integer(-22)
        },
    };

    /**
     * Opaque color read by loadImages from pixel 5 of the source image's first row, or null when
     * that pixel is not fully opaque.
     */
    public static Integer accentColor;

    public static int backgroundColor = 0xFFFFFFFF;

    public static int lightColor = 0xFFE9EEF2;

    public static int borderColor = 0x88000000;

    public static int shadowColor = 0xFFD4D0C8;

    /**
     * Copy of shadowColor's initial value taken at class initialization; later changes to
     * shadowColor leave it as it was.
     */
    public static int defaultShadowColor = shadowColor;

    public static int frameColor = 0xFFEEEEEE;

    public static int dimColor = 0xFF808080;
    
    public static int darkColor = 0xFF404040;    
    
    public static int scrollThumbColor = 0xFFe0e0e0;
    
    public static int scrollTrackColor = 0xFFd0d0d0;
    
    public static int topLineColor = 0xFF888888;
    
    public static int bottomLineColor = 0xFF888888;
    
    public static int whiteColor = 0xFFffffff;

    public static int blackColor = 0xFF000000;

    /**
     * Optional top bar icon: createBackground draws it flush right at y 0, and when its height
     * plus one exceeds the footer height it sets the bar height. loadImages resets it to null.
     */
    public static Image topBarImage;
    /**
     * One-pixel-high strip cut from the source image; createBackground paints each of its pixels
     * as one horizontal line of the header and footer gradients.
     */
    public static Image gradientImage;

    /** Background image generated for the current screen size. */
    public Image background = null;
    public BitmapFont titleStyle = ScreenCanvas.titleFont;
    private Display display = null;

    /**
     * Base screen under any panels, set by showScreenWithTransition.
     */
    public ListMenu currentScreen = null;

    /**
     * Stack of view modifier panels.
     */
    private Vector panelStack;

    /**
     * Offscreen image on which screen content is rendered.
     */
    private Image backBuffer = null;

    /**
     * Requests a repaint of the whole composition, screen plus every panel; paint clears it, and
     * it takes priority over a partial redraw.
     */
    private boolean needsFullRedraw = false;

    /**
     * Set by run() when a scroll step changed the topmost view; paint then repaints only that
     * view, without touching the background.
     */
    private boolean needsPartialRedraw = false;

    /**
     * An action within the current screen has been triggered; a repaint of its content is needed.
     */
    private boolean actionPending = false;

    /**
     * True between start() and stop(); run() checks it before and after its sleep and stops
     * rescheduling itself once it is false.
     */
    private boolean running = false;

    /**
     * Snapshot of the incoming screen or panel while a transition plays; while non-null, paint
     * draws only transition frames and key and pointer input is ignored.
     */
    public Image transitionImage = null;

    /**
     * Style of the current transition animation.
     */
    private int transitionType = PROGRESSIVE_FROM_BOTTOM;

    /**
     * Current transition animation index.
     */
    private int transitionFrame = 0;

    /** Overlay image position. */
    private int transitionX, transitionY;

    /**
     * While true and allowLockedInput is false, keyPressed drops every action except 10 and
     * pointerReleased drops releases above the footer.
     */
    public boolean locked = false;

    private boolean showHint = false;

    private boolean allowLockedInput = false;

    /**
     * Skin image read by loadImages; its first row supplies the gradient strip and several color
     * fields.
     */
    public Image sourceImage = null;

    /**
     * Set when a screen is shown or the canvas re-activated, cleared by setDisplayable.
     */
    public boolean screenChanged = false;

    private static String platformName = null;

    /**
     * Initializes canvas.
     *
     * @param display The display of the current MIDlet.
     * @return Singleton instance of application canvas.
     */
    public static ScreenCanvas getInstance(Display display)
    {
        // A null display never creates the instance, so calling with null before any real call
        // returns null.
        if (display != null && instance == null) instance = new ScreenCanvas(display);
        return instance;
    }

    /**
     * Overrides Displayable.setTitle with an empty body, so calling it on this canvas changes
     * nothing.
     */
    public final void setTitle(String text)
    {
    }

    private void loadImages()
    {
        topBarImage = null;
        gradientImage = null;
        background = null;
        if (sourceImage == null) return;
        // Samples row 0 of sourceImage: pixels from x 35 to the right edge become the gradient
        // strip, and the first 50 pixels supply colors by fixed index.
        final int x = 35;
        byte n = (byte) (sourceImage.getWidth() - x);
        int[] rgbData = new int[n];
        sourceImage.getRGB(rgbData, 0, n, x, 0, n, 1);
        gradientImage = Image.createRGBImage(rgbData, n, 1, false);
        // The source must be at least 50 pixels wide for this read, since getRGB throws
        // IllegalArgumentException when the region exceeds the image.
        rgbData = new int[50];
        sourceImage.getRGB(rgbData, 0, rgbData.length, 0, 0, rgbData.length, 1);

        backgroundColor = rgbData[0];
        int color = rgbData[5];
        // Only a fully opaque pixel counts as the accent color; any lower alpha leaves accentColor
        // null.
        if ((color & 0xff000000) != 0xff000000) accentColor = null;
        else accentColor = new Integer(color);
        topLineColor = rgbData[6];
        bottomLineColor = rgbData[7];
        borderColor = rgbData[15];
    }

    private Image createBackground(int screenWidth, int screenHeight)
    {
        // Footer height is the title font height plus 3; the bar height matches it unless the top
        // bar image plus one pixel is taller. Example: font height 14 gives a footer of 17, and a
        // 20-pixel icon makes the bar 21.
        footerHeight = titleFont.getHeight() + 3;
        if (topBarImage != null && topBarImage.getHeight() + 1 > footerHeight)
        {
            barHeight = topBarImage.getHeight() + 1;
        }
        else barHeight = footerHeight;
        Image image = Image.createImage(screenWidth, screenHeight);
        Graphics graphics = image.getGraphics();
        graphics.setColor(backgroundColor);
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        if (gradientImage != null)
        {
            //gradient repeat
            int[] rgbData = new int[gradientImage.getWidth() * gradientImage.getHeight()];
            // The strip is one pixel high, so rgbData holds one color per row; row i of the header
            // and of the footer both use color i, and each loop stops early when the strip is
            // shorter than the area.
            gradientImage.getRGB(rgbData, 0, gradientImage.getWidth(), 0, 0, gradientImage.getWidth(), gradientImage.getHeight());
            //header gradient
            for(int i=0;i<barHeight && i<rgbData.length;i++)
            {
                graphics.setColor(rgbData[i]);
                graphics.drawLine(0, i, screenWidth, i);
            }
            graphics.setColor(topLineColor);
            // The last bar row is overdrawn with topLineColor, separating header from content.
            graphics.drawLine(0, barHeight-1, screenWidth, barHeight-1);
            //bottom menubar gradient
            int y1 = screenHeight - footerHeight + 1;
            // Footer gradient starts one row below the footer's top edge, which is left for the
            // bottomLineColor line drawn next.
            for(int i=0;i<footerHeight && i<rgbData.length;i++)
            {
                graphics.setColor(rgbData[i]);
                graphics.drawLine(0, y1+i, screenWidth, y1+i);
            }
            graphics.setColor(bottomLineColor);
            graphics.drawLine(0, screenHeight-footerHeight, screenWidth, screenHeight-footerHeight);
        }
        
        // copy top icon to the buffer
        if (topBarImage != null) graphics.drawImage(topBarImage, screenWidth - topBarImage.getWidth(), 0, Graphics.TOP
            | Graphics.LEFT);
            
        //paint scrollbar
        scrollBarWidth = IntMath.proportion(getWidth() * 285, 10000);
        
        // Whatever IntMath.proportion returns, the width is clamped to 4..10 pixels; for example 2
        // becomes 4 and 13 becomes 10.
        if (scrollBarWidth < 4) scrollBarWidth = 4;
        else if (scrollBarWidth > 10) scrollBarWidth = 10;
        // The track is a single vertical line at the left of the column; the thumb fills the rest
        // of the column over the full content height between bar and footer.
        graphics.setColor(scrollTrackColor);
        graphics.drawLine(screenWidth - scrollBarWidth, barHeight, screenWidth - scrollBarWidth, screenHeight-footerHeight-1);
        graphics.setColor(scrollThumbColor);
        graphics.fillRect(screenWidth - scrollBarWidth+1, barHeight, scrollBarWidth-1,screenHeight-barHeight-footerHeight); 
        return image;
    }

    private ScreenCanvas(Display display)
    {
        this.display = display;
        
        // Sony Ericsson, Nokia and Samsung have standard left/right
        // soft key codes, while some others do not.
        String platform = getPlatform().toLowerCase();
        boolean standardKeys = platform.indexOf("sonyericsson") != -1 || platform.indexOf("nokia") != -1
            || platform.indexOf("samsung") != -1 || platform.indexOf("") != -1;
        // A vendor table match sets both soft key codes and marks them resolved, which also skips
        // the key-name scan below.
        if (!standardKeys)
        {
            for (int i = 0; i < ScreenCanvas.deviceKeyTable.length; i++)
            {
                Object[] row = deviceKeyTable[i];
                if (platform.indexOf((String) row[0]) != -1)
                {
                    ScreenCanvas.leftSoftKey = ((Integer) row[1]).intValue();
                    ScreenCanvas.rightSoftKey = ((Integer) row[2]).intValue();
                    standardKeys = true;
                    break;
                }
            }
        }
        if (standardKeys) return;
        // Scans codes -125..125 except the listed ones; a key name containing soft plus 1 or left
        // sets the left soft key, soft plus 2 or right the right one. getKeyName throws
        // IllegalArgumentException for invalid codes, which the empty catch swallows.
        for (int i = -125; i <= 125; i++)
        {
            switch (i)
            {
                case 0:
                case 1:
                case 2:
                case 5:
                case 6:
                case 8:
                case 11:
                case 12:
                case 35:
                case 42:
                case 48:
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57:
                    break;
                default:
                    try
                    {
                        String keyName = getKeyName(i).toLowerCase();
                        if (keyName.indexOf("soft") != -1)
                        {
                            if (keyName.indexOf('1') != -1 || keyName.indexOf("left") != -1)
                            {
                                ScreenCanvas.leftSoftKey = i;
                            }
                            else if (keyName.indexOf('2') != -1 || keyName.indexOf("right") != -1)
                            {
                                ScreenCanvas.rightSoftKey = i;
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                    }
            }
        }
    }

    /**
     * Starts the screen's animation loop.
     */
    public final void start()
    {
        if (running) return;
        // The panel stack is created here, so start() must precede showScreen, the input handlers,
        // sizeChanged and paint's redraw branches, all of which read it.
        panelStack = new Vector();
        background = null;
        running = true;
        // Skin colors load before the first paint; callSerially then runs run() after pending
        // repaints, starting the loop.
        loadImages();
        display.setCurrent(this);
        display.callSerially(this);
    }

    /**
     * Renders the front-most content on the screen.
     *
     * @param graphics Onscreen graphics object.
     */
    public final void paint(Graphics graphics)
    {
        // Painting is skipped while another Displayable is current.
        if (display.getCurrent() != this) return;
        int screenWidth = getWidth();
        int screenHeight = getHeight();
        // The back buffer is reallocated whenever its size differs from the canvas, for example
        // after a size change.
        if (backBuffer == null || backBuffer.getWidth() != screenWidth || backBuffer.getHeight() != screenHeight)
        {
            backBuffer = Image.createImage(screenWidth, screenHeight);
        }
        Graphics bufferGraphics = backBuffer.getGraphics();
        // During a transition only the revealed part is drawn over the back buffer's previous
        // content, which stays visible elsewhere.
        if (transitionImage != null)
        {
            int imageHeight = transitionImage.getHeight();
            int imageWidth = transitionImage.getWidth();
            int stepX,stepY,y;
            //animating a transition
            switch (transitionType)
            {
                // Shows the rightmost stepX*frame columns of the new screen at the left edge; with
                // width 240, stepX 80 and frame 2, source columns 80..239 are drawn at x 0.
                case SLIDE_IN_FROM_LEFT:
                    stepX = IntMath.divideRoundUp(imageWidth, transitionSteps);
                    bufferGraphics.drawRegion(transitionImage, imageWidth - stepX
                        * transitionFrame, 0, stepX * transitionFrame, imageHeight, 0, transitionX, transitionY,
                        Graphics.TOP | Graphics.LEFT);
                    break;
                // Shows the leftmost w columns at transitionX - w, ending at the right edge when
                // transitionX is the screen width; w is capped at the image width, so stepX 80 and
                // frame 4 give 240 for a 240-wide image.
                case SLIDE_IN_FROM_RIGHT:
                    stepX = IntMath.divideRoundUp(imageWidth, transitionSteps);
                    int w = Math.min(stepX * transitionFrame, imageWidth);
                    int x = transitionX - w;
                    bufferGraphics.drawRegion(transitionImage, 0, 0, w, imageHeight, 0, x,
                        transitionY, Graphics.TOP | Graphics.LEFT);
                    break;
                // Reveals the panel's top rows first inside its final area: with height 90, stepY
                // 30 and frame 1, the image is drawn 60 rows down and clipped to 30 rows.
                case PROGRESSIVE_FROM_BOTTOM:
                	stepY = IntMath.divideRoundUp(imageHeight, transitionSteps);
                	y = transitionY + imageHeight - stepY * transitionFrame;
                	bufferGraphics.setClip(transitionX, y, imageWidth, stepY * transitionFrame);
                    bufferGraphics.drawImage(transitionImage, transitionX, y, Graphics.TOP | Graphics.LEFT);
                    break;
                // Mirror case for a panel above the top edge: the clip grows downward from
                // transitionY while the image slides down, showing its bottom rows first.
                case PROGRESSIVE_FROM_TOP:
                	stepY = IntMath.divideRoundUp(imageHeight, transitionSteps);
                	y = transitionY - imageHeight + stepY * transitionFrame;
                	bufferGraphics.setClip(transitionX, transitionY, imageWidth, stepY * transitionFrame);
                    bufferGraphics.drawImage(transitionImage, transitionX, y, Graphics.TOP | Graphics.LEFT);
                    break;
            }
            drawImageAt(backBuffer, graphics);
            return;
        }
        // Partial redraw applies only when neither a full redraw nor a pending action is queued;
        // it repaints just the topmost view into the existing buffer.
        if (!needsFullRedraw && !actionPending && needsPartialRedraw)
        {
            needsPartialRedraw = false;
            if (panelStack.size() > 0)
            {
                LayoutAnchor panel = (LayoutAnchor) panelStack.lastElement();
                bufferGraphics.translate(panel.x, panel.y);
                bufferGraphics.setClip(0, 0, panel.width, panel.getHeight());
                panel.paint(bufferGraphics);
            }
            else if (currentScreen != null)
            {
                bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
                currentScreen.paint(bufferGraphics);
            }
            drawImageAt(backBuffer, graphics);
            return;
        }
        // The background is rebuilt lazily after start or sizeChanged cleared it, and the screen
        // is laid out again after the bar and footer heights it sets.
        if (background == null)
        {
            background = createBackground(getWidth(), getHeight());
            if (currentScreen != null) currentScreen.layout();
        }
		bufferGraphics.translate(-bufferGraphics.getTranslateX(), -bufferGraphics.getTranslateY());

        if (needsFullRedraw)
        {
            // full screen redraw requested by one of the components 
            needsFullRedraw = false;
            // Render content of the base screen
            if (currentScreen != null)
            {
                bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
                currentScreen.paint(bufferGraphics);
            }
            // Render overlay modifications
            for (int i = 0; i < panelStack.size(); i++)
            {
                LayoutAnchor panel = (LayoutAnchor) panelStack.elementAt(i);
                // Translations accumulate, so each panel resets to the origin before moving to its
                // own position; panels paint in stack order, so the last pushed ends on top.
                bufferGraphics.translate(-bufferGraphics.getTranslateX(), -bufferGraphics.getTranslateY());
                bufferGraphics.translate(panel.x, panel.y);
                bufferGraphics.setClip(0, 0, panel.width, panel.getHeight());
                panel.paint(bufferGraphics);
            }
        }
        else
        {
            // Reached for a pending action or when no flag is set, such as a repaint from
            // activate: only the topmost view is repainted.
            actionPending = false;
            if (panelStack.size() > 0)
            {
                LayoutAnchor panel = (LayoutAnchor) panelStack.lastElement();
                bufferGraphics.translate(panel.x, panel.y);
                bufferGraphics.setClip(0, 0, panel.width, panel.getHeight());
                panel.paint(bufferGraphics);
            }
            else if (currentScreen != null)
            {
                bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
                currentScreen.paint(bufferGraphics);
            }
        }
        // copy screen content to the display
        drawImageAt(backBuffer, graphics);
    }

    /**
     * Paints an image at (0, 0) position.
     *
     * @param image Image to render.
     * @param graphics Graphics object.
     */
    private static void drawImageAt(Image image, Graphics graphics)
    {
        graphics.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public final void setDisplayable(Displayable screen)
    {
        // Clears the flag that showScreenWithTransition and activate set.
        screenChanged = false;
        display.setCurrent(screen);
    }

    /**
     * Shows a new active screen.
     *
     * @param screen An object which provides content and input processing which is shown next.
     */
    public final void showScreen(ListMenu screen)
    {
        // Default transition slides the new screen in from the right edge.
        showScreenWithTransition(screen, SLIDE_IN_FROM_RIGHT);
    }

    /**
     * Shows a new active screen using the given transition.
     *
     * @param screen An object which provides content and input processing which is shown next.
     * @param style Transition style.
     */
    public final void showScreenWithTransition(ListMenu screen, int style)
    {
        screenChanged = true;
        // Open panels are dropped; the new screen is sized to the full canvas, laid out and its
        // selection re-established before its first paint.
        panelStack.removeAllElements();
        screen.setWidth(getWidth());
        screen.setHeight(getHeight());
        if (background == null)
        {
            // generate background previous to animation effect
            background = createBackground(getWidth(), getHeight());
        }
        screen.layout();
        screen.reselectCurrent();
        // When the canvas is not shown the previous screen is forgotten, which forces the
        // immediate switch below instead of an animation.
        if(!isShown()) currentScreen = null;
        if (currentScreen != null && ScreenCanvas.transitionSteps != 0)
        {
            // Start visualisation of screen transition.
            int screenWidth = getWidth();
            int screenHeight = getHeight();
            // The incoming screen is painted offscreen once, with a border, and that snapshot
            // feeds every frame; currentScreen switches right away, so the full redraw that ends
            // the transition paints the new screen.
            Image transitionImage = Image.createImage(screenWidth, screenHeight);
            Graphics gc = transitionImage.getGraphics();
            screen.paint(gc);
            gc.translate(-gc.getTranslateX(), -gc.getTranslateY());
            gc.setClip(0, 0, screenWidth, screenHeight);
            gc.setColor(borderColor);
            gc.drawRect(0, 0, screenWidth - 1, screenHeight - 1);
            transitionType = style;
            transitionFrame = 0;
            if (style == SLIDE_IN_FROM_RIGHT) transitionX = getWidth(); 
            else if(style == SLIDE_IN_FROM_LEFT) transitionX = 0;
            transitionY = 0;   
            this.transitionImage = transitionImage;
            currentScreen = screen;
        }
        else
        {
            // Animation is inactive so do simply switch between screens                      
            currentScreen = screen;
            repaint();
        }
    }

    /**
     * Renders animation frame. When the animation is finished calls method to update content under
     * this view.
     */
    public final void run()
    {
        // Returning here or after the sleep skips the callSerially at the end, so once stop()
        // clears running no further pass is scheduled.
        if (!running) return;
        try
        {
            try
            {
                // Paces frames at about 100 ms plus paint time, blocking the thread that services
                // serial calls.
                Thread.sleep(100);
            }
            catch (InterruptedException ex)
            {
            }
            if (!running) return;
        
            if (isShown())
            {
                // animate current screen
                if (transitionImage != null)
                {
                    // A screen transition ends when the frame exceeds transitionSteps, a panel
                    // transition when it reaches it; with 3 steps a screen shows frames 1..3 and a
                    // panel frames 1..2, then a full redraw.
                    transitionFrame++;
                    if (transitionFrame > transitionSteps
                        || (panelStack.size() > 0 && transitionFrame == transitionSteps))
                    {
                        // finished transition
                        transitionImage = null;
                        needsFullRedraw = true;
                    }
                }               
                else if (panelStack.size() > 0)
                {
                    // scroll an overlay panel visible.
                    ListMenu panel = ((ListMenu) panelStack.lastElement());
                    // Only selectable views scroll; a true result from scrollStep marks a partial
                    // redraw. The top panel is cast to ListMenu here and to LayoutAnchor in paint,
                    // so pushed panels must be both.
                    if (panel.isSelectable())
                    {
                        boolean changes = panel.scrollStep();
                        if (changes) needsPartialRedraw = true;
                    }
                }
                else if (currentScreen != null)
                {
                    // scroll the current screen
                    if (currentScreen.isSelectable())
                    {
                        boolean changes = currentScreen.scrollStep();
                        if (changes) needsPartialRedraw = true;
                    }
                }
                // refresh screen image
                if (needsFullRedraw || transitionImage != null || showHint || needsPartialRedraw)
                    repaint();
            }
        }
        catch (Throwable ex)
        {
        }
        // schedule next animation
        display.callSerially(this);
    }

    /**
     * Returns the top bar height.
     * @return Top bar height in pixels.
     */
    public static int getBarHeight()
    {
        // Zero until createBackground first runs; it then holds the header height in pixels.
        return barHeight;
    }

    private static int barHeight;

    /**
     * Title font height plus 3, set by createBackground; zero before the first background is
     * built.
     */
    public static int getFooterHeight()
    {
        return footerHeight;
    }

    private static int footerHeight;

    public final void sizeChanged(int width, int height)
    {
        // Dropping background and back buffer makes the next paint rebuild both at the new size
        // and lay out the screen again; panels are narrowed by the scroll bar width and laid out
        // now.
        background = null;
        backBuffer = null;
        if (currentScreen != null)
        {
            currentScreen.setWidth(width);
            currentScreen.setHeight(height);
        }
        for (int i = 0; i < panelStack.size(); i++)
        {
            ListMenu panel = (ListMenu) panelStack.elementAt(i);
            panel.setWidth(width - ScreenCanvas.scrollBarWidth);
            panel.layout();
        }
    }

    public final void activate()
    {
        // Does nothing without a current screen; otherwise brings the canvas back to the display
        // and repaints the topmost view.
        if (currentScreen != null)
        {
            screenChanged = true;
            if (display.getCurrent() != this) display.setCurrent(this);
            repaint();
        }
    }

    /**
     * Processes an event of pointer release.
     *
     * @param x X position of the pointer.
     * @param y Y position of the pointer.
     */
    public final void pointerReleased(int x, int y)
    {
        // Input is ignored while a transition plays.
        if (transitionImage != null) return;
        // while locked, ignore releases above the footer unless input is allowed
        if (y < (getHeight() - ScreenCanvas.getFooterHeight()) && locked && !allowLockedInput) return;
        if (panelStack.size() > 0)
        {
            LayoutAnchor panel = (LayoutAnchor) panelStack.lastElement();
            // Coordinates are made relative to the panel's origin; a true return means the view
            // changed and must be repainted.
            if (panel.handlePointer(x - panel.x, y - panel.y))
            {
                actionPending = true;
                repaint();
            }
        }
        else if (currentScreen != null && currentScreen.handlePointer(x, y))
        {
            actionPending = true;
            repaint();
        }
    }

    public final void keyRepeated(int keyCode)
    {
        // Only held direction keys repeat; FIRE and soft keys act once per press.
        int action = getGameAction(keyCode);
        if (action == Canvas.UP || action == Canvas.RIGHT || action == Canvas.DOWN || action == Canvas.LEFT)
        {
            keyPressed(keyCode);
        }
    }

    /**
     * Triggers actions based on key pressed.
     *
     * @param keyCode Code of the button pressed.
     */
    public final void keyPressed(int keyCode)
    {
        if (transitionImage != null) return;
        int action = getGameAction(keyCode);
        // Directions and FIRE pass as game actions; other keys become 9 for KEY_NUM1 or the left
        // soft key, 10 for KEY_NUM3 or the right soft key, else the raw key code. Example: with
        // rightSoftKey -7, pressing -7 yields action 10.
        if (action != Canvas.DOWN && action != Canvas.UP && action != Canvas.LEFT && action != Canvas.RIGHT
            && action != Canvas.FIRE)
        {
            // soft keys are passed on as actions 9 (left) and 10 (right)
            if (keyCode == Canvas.KEY_NUM1 || keyCode == ScreenCanvas.leftSoftKey) action = 9;
            else if (keyCode == Canvas.KEY_NUM3 || keyCode == ScreenCanvas.rightSoftKey) action = 10;
            else action = keyCode;
        }
        // if the device is locked then ignore all actions other than right soft key
        if (locked && !allowLockedInput && action != 10) return;
        // The topmost panel takes key input exclusively; the screen sees keys only when no panel
        // is open.
        if (panelStack.size() > 0)
        {
            ListMenu panel = (ListMenu) panelStack.lastElement();
            if (panel.handleKey(action))
            {
                actionPending = true;
                repaint();
            }
        }
        else if (currentScreen != null && currentScreen.handleKey(action))
        {
            actionPending = true;
            repaint();
        }
    }

    /**
     * Sets a temporary overlay over the current screen.
     *
     * @param panel Panel which overlaps the underlying screen.
     */
    public final void addPanel(LayoutAnchor panel)
    {
        // Layout and refresh come before the snapshot, so the reveal shows the panel's final
        // content at its final position.
        panel.layout();
        panel.refresh();
        if (ScreenCanvas.transitionSteps > 0)
        {
            Image panelImage = Image.createImage(panel.width, panel.getHeight());
            panel.paint(panelImage.getGraphics());
            transitionFrame = 0;
            transitionX = panel.x;
            transitionY = panel.y;
            // A panel starting above the top edge is revealed downward; any other is revealed
            // upward from its bottom edge.
            if(transitionY < 0) transitionType = PROGRESSIVE_FROM_TOP;
            else transitionType = PROGRESSIVE_FROM_BOTTOM;
            transitionImage = panelImage;
        }
        // Pushed even without a transition, making it the target of input and partial redraws;
        // with transitionSteps at 0 no repaint is requested here.
        panelStack.addElement(panel);
    }

    /**
     * Removes a temporary overlay from the screen.
     */
    public final boolean removePanel()
    {
        if (panelStack.size() > 0)
        {
            panelStack.removeElementAt(panelStack.size() - 1);
            // A full redraw repaints the screen and remaining panels over the area the removed
            // panel covered.
            needsFullRedraw = true;
            repaint();
            return true;
        }
        return false;
    }

    public final boolean hasPanels()
    {
        if (panelStack.size() > 0) return true;
        return false;
    }

    public final void setLocked(boolean locked)
    {
        this.locked = locked;
        // Turn off the hint.
        if (!allowLockedInput && !locked)
        {
            showHint = false;
            needsFullRedraw = true;
        }
        repaint();
    }

    /**
     * Stops screen processing.
     */
    public final void stop()
    {
        if (running)
        {
            try
            {
                // The next run() pass then returns without rescheduling, and dropping the
                // singleton makes getInstance build a fresh canvas.
                running = false;
            }
            catch (Throwable ex)
            {
            }
        }
        instance = null;
    }

    public final void requestRedraw()
    {
        needsFullRedraw = true;
        repaint();
    }

    public final int getWidth()
    {
        return super.getWidth();
    }

    public final int getHeight()
    {
        return super.getHeight();
    }

    private static String getPlatform()
    {
        if (ScreenCanvas.platformName == null)
        {
            ScreenCanvas.platformName = System.getProperty("microedition.platform");
            // A missing property or the value j2me becomes an empty string; caching a non-null
            // value means the property is read only once.
            if (ScreenCanvas.platformName == null || ScreenCanvas.platformName.equals("j2me")) ScreenCanvas.platformName = "";
        }
        return ScreenCanvas.platformName;
    }

    /**
     * @return The "1|" prefix.
     */
    public static String getPrefixOne()
    {
        return "1|";
    }

    /**
     * @return The "3|" prefix.
     */
    public static String getPrefixThree()
    {
        return "3|";
    }
}
