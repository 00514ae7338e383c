/*
 * Plays a phone over a loopback socket against the real Receiver: it sends a randPass, then
 * five-int messages. join waits until a slot shows that randPass, then starts a heartbeat of
 * code-0 messages every 300 ms. handle marks the sender's slot on every message, even one it
 * ignores, so the phone stays marked while the heartbeat runs. One test stops the heartbeat to
 * watch a silent phone be dropped. The test thread and the heartbeat write to one stream, so each
 * message goes out whole under a lock.
 */
package pita.pc;

import static org.junit.jupiter.api.Assertions.*;
import static pita.pc.Painter.*;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Robot;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 22-27: phones over a loopback socket through the real Receiver. */
class PhoneTest {
	MyLabel label;
	Socket socket;
	DataOutputStream out;
	volatile boolean beating = true;
	int slot;
	/**
	 * Static, so that each test's phone has a randPass of its own, even while slots from earlier
	 * tests are still filled.
	 */
	static int nextPass = 40;

	@BeforeEach
	void join() throws Exception {
		label = Painter.start();
		int randPass = nextPass++;
		// Connects to the free port that Painter.start chose through pita.port.
		socket = new Socket("localhost", label.user_receiver.port);
		out = new DataOutputStream(socket.getOutputStream());
		out.writeInt(randPass);
		assertTrue(waitFor(() -> {
			synchronized (label) { // the Receiver fills the slot under this lock
				// slot is a field, so the loop leaves it at the matching index for the tests to
				// use.
				for (slot = 1; slot < label.NUMOFUSER; slot++) {
					if (label.user[slot].exist == 1 && label.user[slot].randPass == randPass) return true;
				}
				return false;
			}
		}));
		Thread heartbeat = new Thread(() -> {
			while (beating) {
				send(0, 0, 0, 0, 0);
				try { Thread.sleep(300); } catch (InterruptedException e) { return; }
			}
		});
		// A daemon, so a heartbeat that is still running does not keep the JVM alive.
		heartbeat.setDaemon(true);
		heartbeat.start();
	}

	@AfterEach
	void leave() throws Exception {
		beating = false;
		socket.close();
	}

	/**
	 * Synchronized so that the heartbeat's five ints never interleave with a test's message.
	 */
	synchronized void send(int... message) {
		try {
			for (int value : message) out.writeInt(value);
		} catch (Exception e) {
			// A failed write, such as after leave closes the socket, stops the heartbeat.
			beating = false;
		}
	}

	@Test
	void joiningPhoneGetsASlotACursorAndIsCounted() {
		assertEquals("127.0.0.1", label.user[slot].ip);
		assertSame(label, label.mouse[slot].getParent());
		int existing = 0;
		for (User user : label.user) existing += user.exist;
		assertEquals(existing, label.currUserCnt, "the count includes the new phone");
		assertEquals("users: " + label.currUserCnt, label.TP.userLabel.getText());
	}

	@Test
	void pointerMessagesDrawALineOfThePhonesOwnObject() throws Exception {
		// A code-1 message with c = 0 only moves the cursor; x -100 from the centre puts it at W/2
		// - 100.
		send(1, -100, 100, 0, 0);
		assertTrue(waitFor(() -> label.mouse[slot].labelX == label.W / 2 - 100));
		// Press, drag, drag, release: c goes 1, 1, 1, 0, so toDraw moves from 0 to 1 and back to
		// 0; y 100 up lands on row H/2 - 100.
		send(1, -100, 100, 1, 0);
		send(1, 0, 100, 1, 0);
		send(1, 100, 100, 1, 0);
		send(1, 100, 100, 0, 0);
		int y = label.H / 2 - 100;
		assertTrue(waitFor(() -> label.step == 1));
		int objIndex = label.user[slot].currObj;
		assertEquals(objIndex, label.canvas[y][label.W / 2]);
		assertNotNull(label.obj[objIndex]);
		assertEquals(-1, label.canvas[y + 5][label.W / 2]);
	}

	@Test
	void brushAndColourChangeTheNextStrokeAndTheCursor() throws Exception {
		// Brush 4 gives a cursor 25 wide, and 0xFF0000 is red.
		send(2, 4, 0, 0, 0);
		send(3, 0xFF0000, 0, 0, 0);
		assertTrue(waitFor(() -> label.user[slot].currColor.equals(Color.RED)));
		assertEquals(25, label.mouse[slot].mouseSize);
		send(1, 0, 0, 1, 0);
		send(1, 50, 0, 1, 0);
		send(1, 50, 0, 0, 0);
		assertTrue(waitFor(() -> label.step == 1));
		Object line = label.obj[label.user[slot].currObj];
		// Row H/2 + 4 is still inside the wider line drawn at the centre row.
		assertEquals(label.user[slot].currObj, label.canvas[label.H / 2 + 4][label.W / 2 + 20]);
		assertEquals(Color.RED, line.color[label.H / 2 + 4 - line.labelY][label.W / 2 + 20 - line.labelX]);
	}

	@Test
	void planeBoardIsShownThenRemovedWhenThePhoneLeavesPlaneMode() throws Exception {
		// c = 300 is above 0, so plane mode turns on, and c = 0 below turns it off.
		send(14, 100, 50, 300, 200);
		assertTrue(waitFor(() -> label.user_receiver.board[slot] != null));
		assertEquals(new java.awt.Rectangle(100, 50, 300, 200), label.user_receiver.board[slot].getBounds());
		send(14, 0, 0, 0, 0);
		assertTrue(waitFor(() -> !label.user[slot].planeMode));
		assertTrue(waitFor(() -> label.user_receiver.board[slot] == null), "Clean removes the board");
	}

	@Test
	void shownMessageBlocksThenUnblocksThePhone() throws Exception {
		// Listens on the port the PC dials back to for this phone: the receiver's port + 1 +
		// randPass.
		try (ServerSocket phone = new ServerSocket(label.user_receiver.port + 1 + label.user[slot].randPass)) {
			phone.setSoTimeout(5000);
			send(6, 0, 0, 0, 0);
			try (Socket pc = phone.accept()) {
				pc.setSoTimeout(5000);
				DataInputStream in = new DataInputStream(pc.getInputStream());
				// After an add-object message, the PC sends 5 and then 6 on that connection.
				assertEquals(5, in.readInt());
				assertEquals(6, in.readInt());
			}
		}
	}

	@Test
	void silentPhoneIsDroppedAndItsCursorWipedEvenInInteractionMode() throws Exception {
		choose(label.OPanel.hand);
		send(1, -300, -200, 0, 0);
		assertTrue(waitFor(() -> label.mouse[slot].labelX == label.W / 2 - 300));
		Thread.sleep(300);
		Rectangle[] spot = new Rectangle[1];
		// Records the cursor's screen pixels while the cursor is shown.
		SwingUtilities.invokeAndWait(() -> spot[0] = new Rectangle(label.mouse[slot].getLocationOnScreen(), label.mouse[slot].getSize()));
		Robot robot = new Robot();
		Supplier<int[]> screen = () -> robot.createScreenCapture(spot[0]).getRGB(0, 0, spot[0].width, spot[0].height, null, 0, spot[0].width);
		int[] drawn = screen.get();
		int before = label.currUserCnt;
		// Stopping the heartbeat leaves the phone silent.
		beating = false;
		// Each waitFor gives up after about 5 s, so two calls allow about 10 s for the drop.
		assertTrue(waitFor(() -> label.user[slot].exist == 0) || waitFor(() -> label.user[slot].exist == 0));
		assertTrue(label.currUserCnt < before);
		assertTrue(waitFor(() -> label.mouse[slot] == null));
		assertNull(label.user[slot].socket);
		assertTrue(waitFor(() -> label.user[slot].input == null), "its connection is closed");
		// The PC side closed the connection, so a read reaches end of stream.
		assertEquals(-1, socket.getInputStream().read());
		assertTrue(waitFor(() -> !Arrays.equals(drawn, screen.get())), "the cursor is wiped from the screen");
	}
}
