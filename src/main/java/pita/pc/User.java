/*
 * Holds one user's drawing settings, position and connection state; reset restores the drawing
 * defaults but keeps the socket, streams, ip and exist flag.
 */
package pita.pc;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

public class User {
	int x1, x2, y1, y2;
	Color currColor = Color.BLACK;
	int currObj;
	boolean pressAddObj = false;
	int color;
	int precolor;
	int brushIndex = 2;
	int prebrushIndex = 2;
	int brushSize = 1;
	int currSound = -1;
	int preSound = -1;
	int goX = -1000;
	int goY = -1000;
	int exist;
	int toDraw;
	int cnt;
	String ip;
	Mouse mouse;
	Socket socket;
	/**
	 * Transfer adds this to the receiver port plus one to get the port it connects to.
	 */
	int randPass=0;
	DataOutputStream output;
	DataInputStream input;
	boolean planeMode = false;
	float scaleRate = 1.0f;
	int boardX, boardY, boardW, boardH;
	
	public void reset() {
		currColor = Color.BLACK;
		pressAddObj = false;
		// Keeps color as the packed int RGB of currColor.
		color = currColor.getRGB();
		brushIndex = 2;
		prebrushIndex = 2;
		brushSize = 1;
		currSound = -1;
		preSound = -1;
		goX = -1000;
		goY = -1000;
		planeMode = false;
	}
}
