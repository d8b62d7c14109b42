/*
 * MIDlet entry point: it shows the shared RabbitCanvas when started and publishes itself through a
 * static instance, so timer code can reach the canvas.
 */
package rabbit;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Rabbit extends MIDlet {

    public static Rabbit instance;	
    public RabbitCanvas canvas = new RabbitCanvas();

    public Rabbit() {
        instance = this;
    }
             
    public void startApp() {
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Calls destroyApp, then notifyDestroyed, then clears instance, so no TickTask may run
     * afterwards.
     */
    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
    
 
}
