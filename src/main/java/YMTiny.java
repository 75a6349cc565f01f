import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class YMTiny extends MIDlet implements Runnable {
    private AppController controller;

    /**
     * Runs through callSerially once the loading screen is set. The null check stops a second
     * controller being created.
     */
    public void run() {
      if (this.controller != null) {
          return;
      }
      this.controller = new AppController(this);
      this.controller.start();
  }

  /**
   * startApp can run again after a pause; an existing controller means setup is skipped.
   */
  public void startApp() throws MIDletStateChangeException {
      if (this.controller != null) {
          return;
      }
      LoadingCanvas screen = new LoadingCanvas();
      screen.title = "YMTiny";
      try {
           // If the logo fails to load, it stays null and only the title is drawn.
           screen.logo = Image.createImage("/i.png");
      } catch (Exception x) {}
      Display display = Display.getDisplay(this);
      display.setCurrent(screen);
      display.callSerially(this);
  }

  public void pauseApp() {}

  public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
      this.controller.stop();
      notifyDestroyed();
  }
}
