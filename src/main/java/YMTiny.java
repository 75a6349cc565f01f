import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class YMTiny extends MIDlet implements Runnable {
    private AppController loader;

    public void run() {
      if (this.loader != null) {
          return;
      }
      this.loader = new AppController(this);
      this.loader.start();
  }

  public void startApp() throws MIDletStateChangeException {
      if (this.loader != null) {
          return;
      }
      LoadingCanvas screen = new LoadingCanvas();
      screen.title = "YMTiny";
      try {
           screen.logo = Image.createImage("/i.png");
      } catch (Exception x) {}
      Display display = Display.getDisplay(this);
      display.setCurrent(screen);
      display.callSerially(this);
  }

  public void pauseApp() {}

  public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
      this.loader.stop();
      notifyDestroyed();
  }
}
