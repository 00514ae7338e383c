package pita.pc;

import javax.swing.AbstractButton;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

/** Test helper: one MyPainter for the whole test run, on a free port, driven as its user drives it. */
class Painter {
	static MyPainter painter;
	static MyLabel label;

	static synchronized MyLabel start() throws Exception {
		if (painter == null) {
			try (ServerSocket free = new ServerSocket(0)) {
				System.setProperty("pita.port", Integer.toString(free.getLocalPort()));
			}
			SwingUtilities.invokeAndWait(() -> painter = new MyPainter(1280, 1024));
			label = painter.label;
		}
		// a clean canvas in editor mode with the small brush, as user 0
		choose(label.OPanel.small);
		click(label.OPanel.clear);
		label.activeMode = false;
		return label;
	}

	/** Selects a radio button of the option panel and presses "brush". */
	static void choose(AbstractButton brush) throws Exception {
		SwingUtilities.invokeAndWait(() -> brush.setSelected(true));
		click(label.OPanel.changeBrush);
	}

	/** Clicks a button; returns the message that the click shows, read before any timer hides it. */
	static String click(AbstractButton button) throws Exception {
		String[] shown = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			button.doClick();
			shown[0] = label.Message.getText();
		});
		return shown[0];
	}

	/** A mouse event on the canvas at canvas pixel (x, y); returns the message shown then. */
	static String mouse(int id, int x, int y) throws Exception {
		int mask = id == MouseEvent.MOUSE_DRAGGED || id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0;
		String[] shown = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			label.dispatchEvent(new MouseEvent(label, id, System.currentTimeMillis(), mask, x, y, 1, false, MouseEvent.BUTTON1));
			shown[0] = label.Message.getText();
		});
		return shown[0];
	}

	/** Press at the first point, drag through the others, release at the last. */
	static void stroke(int... xy) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2) {
			mouse(MouseEvent.MOUSE_DRAGGED, xy[i], xy[i + 1]);
		}
		mouse(MouseEvent.MOUSE_RELEASED, xy[xy.length - 2], xy[xy.length - 1]);
	}

	static boolean waitFor(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
		}
		SwingUtilities.invokeAndWait(() -> { });
		return condition.getAsBoolean();
	}

	static int owned(int objIndex) {
		int n = 0;
		for (int[] row : label.canvas) {
			for (int v : row) {
				if (v == objIndex) n++;
			}
		}
		return n;
	}
}
