/*
 * Timer callback that forwards each tick to the canvas through Rabbit.instance.
 */
package rabbit;

import java.util.TimerTask;

class TickTask extends TimerTask {
    public void run() {
	Rabbit.instance.canvas.onTimer();	
    }
}
