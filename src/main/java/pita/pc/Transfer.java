/*
 * Sends one int to the users in the label's user array, over per-user TCP sockets opened on first
 * use. Each once method stores the value and an optional target or skipped index, then run walks
 * every slot, writing to users whose exist flag is 1 and closing the connections of the rest.
 */
package pita.pc;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public class Transfer {
	MyLabel main;
	int sendValue;
	/**
	 * A value of -1 turns the filter off; any other value makes run send only to that index.
	 */
	int only = -1;
	int except = -1;
	
	public Transfer(MyLabel main) {
		this.main = main;
	}

	// Opens the connection to user i on first use, then writes the current value.
	public void send(int i) {
		try {
			if (main.user[i].socket == null)
				main.user[i].socket = new Socket(main.user[i].ip,
						main.user_receiver.port + 1 + main.user[i].randPass);
			if (main.user[i].output == null)
				main.user[i].output = new DataOutputStream(main.user[i].socket.getOutputStream());
			main.user[i].output.writeInt(sendValue);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void run() {
		for (int i = 0; i < main.NUMOFUSER; i++) {
			if (i != except && (only == -1 || i == only)) {
				if (main.user[i].exist == 1) {
					send(i);
				} else {
					// user is gone: release its connection
					try {
						if (main.user[i].output != null) {
							main.user[i].output.close();
							main.user[i].output = null;
						}
						if (main.user[i].socket != null) {
							main.user[i].socket.close();
							main.user[i].socket = null;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Resetting here makes the filters last for one pass only.
		except = -1;
		only = -1;
	}

	public void once(int value) {
		sendValue = value;
		run();
	}

	public void once_only(int value, int only) {
		sendValue = value;
		this.only = only;
		run();
	}

	public void once_except(int value, int except) {
		sendValue = value;
		this.except = except;
		run();
	}
}
