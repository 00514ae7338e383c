package pita.pc;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * Accepts phones on TCP port (default 5566, system property pita.port). A phone first sends its
 * randPass, then messages of five ints: code, a, b, c, d. The child thread reads every phone's
 * input and handles each whole message with the label's ID set to that phone's slot.
 * User 0 is the desktop's mouse and option panel: it exists from the start and has no phone.
 */
public class Receiver extends Thread{
	MyLabel main;
	int port = Integer.getInteger("pita.port", 5566);
	ServerSocket server;
	boolean[] seted;
	boolean[] occupied;
	JLabel[] board;
	DeviceListener[] listener;
	Thread child;
	
	public Receiver(MyLabel main){
		this.main = main;
		seted = new boolean[main.NUMOFUSER];
		occupied = new boolean[main.NUMOFUSER];
		board = new JLabel[main.NUMOFUSER];
		listener = new DeviceListener[main.NUMOFUSER];
		try {
			server = new ServerSocket(port);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// user 0: a socket and an output that go nowhere, so Transfer never dials out for it
		main.user[0].exist = 1;
		main.user[0].socket = new Socket();
		main.user[0].output = new DataOutputStream(OutputStream.nullOutputStream());
		main.currUserCnt = 1;
		main.mouse[0] = new Mouse(main.W, main.H, 0, main.user[0].currObj);
		main.add(main.mouse[0], 0);
		main.TP.setUserNum(main.currUserCnt);
		child = new Thread(this::readAll);
	}
	
	// Accepts phones, one slot each.
	@Override
	public void run(){
		while(server != null){
			try {
				Socket socket = server.accept();
				DataInputStream input = new DataInputStream(socket.getInputStream());
				int randPass = input.readInt();
				synchronized(main){
					int i = 1;
					while(i < main.NUMOFUSER && main.user[i].exist == 1){i++;}
					if(i == main.NUMOFUSER){socket.close(); continue;}
					main.user[i].exist = 1;
					main.user[i].ip = socket.getInetAddress().getHostAddress();
					main.user[i].randPass = randPass;
					main.user[i].input = input;
					main.user[i].toDraw = 0;
					// its first stroke starts an object of its own, as after a clear
					main.user[i].pressAddObj = true;
					seted[i] = true;
					occupied[i] = true;
					main.currUserCnt++;
					main.mouse[i] = new Mouse(main.W, main.H, i, main.user[i].currObj);
					main.add(main.mouse[i], 0);
					listener[i] = new DeviceListener(main, i);
					main.TP.setUserNum(main.currUserCnt);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	// The child: polls every phone's input and handles each whole message in turn.
	void readAll(){
		while(true){
			seted[0] = true;
			for(int i = 1; i < main.NUMOFUSER; i++){
				DataInputStream input = main.user[i].input;
				if(input == null){continue;}
				try {
					if(main.user[i].exist == 0){
						// dropped by Clean: close its connection
						main.user[i].input = null;
						input.close();
					}
					else if(input.available() >= 20){
						handle(i, input.readInt(), input.readInt(), input.readInt(), input.readInt(), input.readInt());
					}
				} catch (IOException e) {
					main.user[i].input = null;
				}
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
	
	void handle(int i, int code, int a, int b, int c, int d){
		synchronized(main){
			main.ID = i;
			seted[i] = true;
			occupied[i] = true;
			User u = main.user[i];
			switch(code){
			case 1:
				u.goX = a;
				u.goY = b;
				main.showCursor(i);
				if(u.toDraw == 0 && c == 1){listener[i].mousePressed();}
				else if(u.toDraw == 1 && c == 1){listener[i].mouseDragged();}
				else if(u.toDraw == 1 && c == 0){listener[i].mouseReleased();}
				u.toDraw = c;
				break;
			case 2: u.brushIndex = a; main.changeBrush(); break;
			case 3: u.color = a; main.changeColor(); break;
			case 4: main.backgroundIndex = a; main.changeBackground(); break;
			case 5: main.addSound(a); break;
			case 6: main.pressAddObj(); break;
			case 7: main.pressUndo(); break;
			case 8: main.pressClear(); break;
			case 9: main.savePicture(); break;
			case 10: main.pressSaveProject(a); break;
			case 11: main.pressLoadProject(a); break;
			case 12: main.loadTemplate(a); break;
			case 13: main.pressActiveMode(); break;
			case 14:
				u.planeMode = c > 0;
				u.boardX = a;
				u.boardY = b;
				u.boardW = c;
				u.boardH = d;
				if(u.planeMode){
					if(board[i] == null){
						board[i] = new JLabel();
						board[i].setBorder(BorderFactory.createLineBorder(Color.RED, 2));
						main.add(board[i], 0);
					}
					board[i].setBounds(a, b, c, d);
					main.repaint();
				}
				break;
			default: break;
			}
		}
	}
}
