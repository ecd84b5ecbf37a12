/*
 * Stand-in for the external automation tool that drives the integration service (com.velrator.common.is).
 *
 * Run it before the workbench:  java stubs/AutomationTool.java [control port, default 61244]
 *
 * It listens on the control port. When the integration service connects and says "e2Studio invoked", it answers
 * "port no=0" (the service opens any free port); on "e2Studio ready,port no=P" it connects to port P. Each line
 * typed on standard input is sent there as a command and its reply is printed as "< reply". Every other
 * control-socket line (notify,..., event;..., disconnect) is printed as "control: line" and answered "OK".
 * After a disconnect it waits for the next connection.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class AutomationTool {

	private static volatile PrintWriter service;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 61244;
		ServerSocket control = new ServerSocket(port);
		System.out.println("waiting for the integration service on port " + port);
		Thread controlThread = new Thread(() -> serveControl(control), "control");
		controlThread.setDaemon(true);
		controlThread.start();

		BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = input.readLine(); line != null; line = input.readLine()) {
			PrintWriter out = service;
			if (out == null) {
				System.out.println("not connected");
			} else if (!line.isEmpty()) {
				out.print(line + "\n");
				out.flush();
			}
		}
	}

	private static void serveControl(ServerSocket control) {
		while (true) {
			try (Socket socket = control.accept()) {
				BufferedReader in = new BufferedReader(
						new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					if (line.equals("e2Studio invoked")) {
						System.out.println("integration service connected");
						out.print("port no=0\n");
					} else if (line.startsWith("e2Studio ready,port no=")) {
						connectService(socket.getInetAddress(), Integer.parseInt(line.substring(23)));
						out.print("OK\n");
					} else {
						System.out.println("control: " + line);
						out.print("OK\n");
					}
					out.flush();
				}
			} catch (IOException e) {
				System.out.println("control connection lost: " + e.getMessage());
			}
			service = null;
			System.out.println("waiting for the integration service");
		}
	}

	private static void connectService(InetAddress host, int port) throws IOException {
		Socket socket = new Socket(host, port);
		service = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
		Thread replies = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(
					new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					System.out.println("< " + line);
				}
			} catch (IOException e) {
				// the service socket closed
			}
		}, "service");
		replies.setDaemon(true);
		replies.start();
		System.out.println("ready: type commands, e.g. GetStatus");
	}
}
