/*
 * Timer task that calls label.active() on each tick, but only while mode is 1 and activeMode is
 * set.
 */
package pita.pc;

import java.util.TimerTask;

public class Animator extends TimerTask{
	MyLabel label;
	public Animator(MyLabel label){
		this.label = label;
	}
	@Override
	public void run() {
		if(label.mode==1 && label.activeMode){
			label.active();
		}
	}

}
