/*
 * Phone stand-in. The phone app is a separate program that this repository does not hold; this is
 * a plain command-line replacement that speaks the PC's protocol (see README.md), for trying the
 * PC side by hand. Usage: java stubs/Phone.java [host] [port] [randPass]
 * It joins, sends a heartbeat every 500 ms, sends each line of standard input (up to five ints) as
 * one message, and prints each int that the PC sends to port + 1 + randPass.
 */
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

public class Phone {
	static DataOutputStream out;

	static synchronized void send(int[] message) throws IOException {
		for (int value : message) {
			out.writeInt(value);
		}
		out.flush();
	}

	public static void main(String[] args) throws Exception {
		String host = args.length > 0 ? args[0] : "localhost";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 5566;
		int randPass = args.length > 2 ? Integer.parseInt(args[2]) : 0;
		ServerSocket listen = new ServerSocket(port + 1 + randPass);
		Thread printer = new Thread(() -> {
			while (true) {
				try (Socket pc = listen.accept(); DataInputStream in = new DataInputStream(pc.getInputStream())) {
					while (true) {
						System.out.println("PC sent " + in.readInt());
					}
				} catch (IOException e) {
					System.out.println("PC connection closed");
				}
			}
		});
		printer.setDaemon(true);
		printer.start();
		Socket socket = new Socket(host, port);
		out = new DataOutputStream(socket.getOutputStream());
		out.writeInt(randPass);
		System.out.println("joined " + host + ":" + port + " with randPass " + randPass);
		Thread heartbeat = new Thread(() -> {
			try {
				while (true) {
					send(new int[5]);
					Thread.sleep(500);
				}
			} catch (IOException | InterruptedException e) {
				System.out.println("heartbeat stopped");
			}
		});
		heartbeat.setDaemon(true);
		heartbeat.start();
		BufferedReader lines = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = lines.readLine()) != null;) {
			String[] words = line.trim().split("\\s+");
			if (words[0].isEmpty()) {
				continue;
			}
			int[] message = new int[5];
			for (int i = 0; i < words.length && i < 5; i++) {
				message[i] = Integer.parseInt(words[i]);
			}
			send(message);
		}
		socket.close();
	}
}
