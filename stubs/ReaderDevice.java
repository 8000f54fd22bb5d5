// Stand-in for the tag reader device, which this machine lacks: java stubs/ReaderDevice.java PORT FILE. On loopback, it
// sends each line typed to every client as a live read, answers DOWNLOAD with FILE's lines and END, CLEAR by emptying FILE.

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An accept loop runs on one thread and each client gets a command thread, while the main thread
 * broadcasts stdin; the copy-on-write client list lets broadcasts iterate while clients join or
 * leave, and other commands get no answer.
 */
public class ReaderDevice {

	private static final List<PrintWriter> clients = new CopyOnWriteArrayList<PrintWriter>();

	public static void main(String[] args) throws IOException {
		final Path file = Paths.get(args[1]);
		final ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						serve(server.accept(), file);
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}).start();
		BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = stdin.readLine()) != null) {
			for (PrintWriter client : clients) {
				client.print(line + "\n");
				client.flush();
			}
		}
	}

	private static void serve(final Socket socket, final Path file) throws IOException {
		final PrintWriter out = new PrintWriter(socket.getOutputStream());
		final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		clients.add(out);
		new Thread(new Runnable() {
			public void run() {
				try {
					String command;
					while ((command = in.readLine()) != null) {
						if (command.equals("DOWNLOAD")) {
							for (String line : Files.readAllLines(file)) {
								out.print(line + "\n");
							}
							out.print("END\n");
						} else if (command.equals("CLEAR")) {
							Files.write(file, new byte[0]);
							out.print("OK\n");
						}
						out.flush();
					}
				} catch (IOException ex) {
				}
				clients.remove(out);
			}
		}).start();
	}
}
