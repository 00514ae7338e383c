package pita.pc;

import java.awt.event.KeyAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * The desktop mouse on the canvas, acting as user 0. The pointer becomes user 0's goX/goY (origin
 * at the canvas centre, y up), and press, drag and release go through user 0's DeviceListener, as
 * a phone's do.
 */
public class PanelListener extends KeyAdapter implements MouseListener, MouseMotionListener{
	MyLabel main;
	DeviceListener device;
	
	public PanelListener(MyLabel main){
		this.main = main;
		device = new DeviceListener(main, 0);
	}
	
	// Sets user 0's position and moves its cursor; the caller holds the label's lock.
	private void point(MouseEvent e){
		main.ID = 0;
		main.user[0].goX = e.getX() - main.W/2;
		main.user[0].goY = main.H/2 - e.getY();
		main.showCursor(0);
	}
	
	@Override
	public void mousePressed(MouseEvent e){
		synchronized(main){
			point(e);
			device.mousePressed();
		}
	}
	@Override
	public void mouseDragged(MouseEvent e){
		synchronized(main){
			point(e);
			device.mouseDragged();
		}
	}
	@Override
	public void mouseReleased(MouseEvent e){
		synchronized(main){
			point(e);
			device.mouseReleased();
		}
	}
	@Override
	public void mouseMoved(MouseEvent e){
		synchronized(main){
			point(e);
		}
	}
	@Override
	public void mouseClicked(MouseEvent e){}
	@Override
	public void mouseEntered(MouseEvent e){}
	@Override
	public void mouseExited(MouseEvent e){}
}
