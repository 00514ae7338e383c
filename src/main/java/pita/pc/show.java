/*
 * A timer task that calls label.update only while mode is 0 and filling is false.
 */
package pita.pc;

import java.util.TimerTask;

public class show extends TimerTask{
	MyLabel label;
	
	public show(MyLabel l){
		label=l;
	}
	
	public void run() {
		if (label.mode == 0 && label.filling == false) {
			label.update();
		}
	}
}
