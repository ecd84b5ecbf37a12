/*
 * Checks, through the IISNotify callbacks that the socket threads call, how the control and
 * service threads react when the peer closes or resets, when a message gets no answer, when the
 * port is taken, and when disconnect is called. The anonymous notify turns each callback into a
 * string on one shared queue, so every test reads events in the order the threads raised them.
 * Tests that bind the service thread to port 0 read the real port from its first "opened <port>"
 * event before they connect to it.
 */
package com.velrator.common.is.service.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.velrator.common.is.service.internal.messages.in.InMessage;
import com.velrator.common.is.service.internal.messages.out.AnyOutMessage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The control and service socket threads when the tool goes away or a socket cannot be used: each ends, closes its
 * sockets and says so.
 */
public class SocketThreadsTest {

	/**
	 * Unbounded, so a callback never blocks a socket thread; JUnit builds a new test instance per
	 * test method, so each test starts with an empty queue.
	 */
	private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

	private final IISNotify notify = new IISNotify() {
		public void connectedNotify() {
			events.add("connected");
		}

		public void disconnectedNotify() {
			events.add("disconnected");
		}

		public void connectionFailedNotify() {
			events.add("failed");
		}

		public void socketOpenedNotify() {
			events.add("opened");
		}

		public void socketOpenedNotify(int portNo) {
			events.add("opened " + portNo);
		}

		// Returning null gives the service thread no reply to send, and the unanswered-message
		// test depends on that.
		public InMessage receivedMessageNotify(String messageReceived) {
			return null;
		}
	};

	private String nextEvent() throws InterruptedException {
		// Waits up to ten seconds and returns null on time-out, so a missing event fails the
		// following assertEquals instead of hanging the run.
		return events.poll(10, TimeUnit.SECONDS);
	}

	/** sends a message to a tool that reads it and then closes (or resets) the connection instead of replying */
	private void toolGoesAwayBeforeReplying(boolean reset) throws Exception {
		// Port 0 lets the system pick a free port, and try-with-resources closes the listening
		// socket even when an assertion fails.
		try (ServerSocket tool = new ServerSocket(0)) {
			// No call after construction makes it connect, so the thread must connect by itself
			// for the accept below to return.
			ControlSocketThread thread = new ControlSocketThread(InetAddress.getLoopbackAddress(), tool.getLocalPort(),
					notify);
			Socket socket = tool.accept();
			assertEquals("connected", nextEvent());
			BlockingQueue<String> errors = new LinkedBlockingQueue<>();
			// The error arrives on the socket thread, so it goes into a queue that the assertion
			// below waits on.
			thread.addMessage(new AnyOutMessage("notify,tick") {
				@Override
				public void replyMessageError(String error) {
					errors.add(error);
				}
			});
			// Reading the line proves the message was sent before the connection goes away, so the
			// error below is about a missing reply and not a failed send.
			assertEquals("notify,tick", new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine());
			// Linger on with a zero time-out makes close send a reset; with linger off the close
			// is an orderly one.
			socket.setSoLinger(reset, 0);
			socket.close();
			assertEquals("disconnected", nextEvent());
			// In both cases the pending message must get this error after the disconnected event.
			assertEquals("E3 Target has become disconnected, no reply received", errors.poll(10, TimeUnit.SECONDS));
		}
	}

	@Test
	public void controlSocketEndsWhenTheToolClosesOrResetsIt() throws Exception {
		// Each call uses its own server socket and thread but the same event queue, so the first
		// run must leave no events behind.
		toolGoesAwayBeforeReplying(false);
		toolGoesAwayBeforeReplying(true);
	}

	@Test
	public void serviceSocketEndsWhenTheToolClosesIt() throws Exception {
		new E2StudioServiceSocketThread(0, notify);
		// For example, "opened 41234" gives 41234.
		int port = Integer.parseInt(nextEvent().substring("opened ".length()));
		try (Socket tool = new Socket(InetAddress.getLoopbackAddress(), port)) {
			assertEquals("connected", nextEvent());
			// Half-closing leaves the thread at end of stream while the tool can still read, and
			// the -1 then shows that the thread closed its side too.
			tool.shutdownOutput();
			assertEquals("disconnected", nextEvent());
			assertEquals(-1, tool.getInputStream().read());
		}
	}

	@Test
	public void serviceSocketEndsWhenAMessageCannotBeAnswered() throws Exception {
		// this test's notify answers no message
		new E2StudioServiceSocketThread(0, notify);
		int port = Integer.parseInt(nextEvent().substring("opened ".length()));
		try (Socket tool = new Socket(InetAddress.getLoopbackAddress(), port)) {
			assertEquals("connected", nextEvent());
			// The GetStatus line reaches receivedMessageNotify, which answers null, and the thread
			// must then drop the connection.
			tool.getOutputStream().write("GetStatus\n".getBytes());
			assertEquals("disconnected", nextEvent());
			assertEquals(-1, tool.getInputStream().read());
		}
	}

	@Test
	public void controlSocketAnswersAMessageWithAnErrorWhenItHasNoConnection() throws Exception {
		BlockingQueue<String> errors = new LinkedBlockingQueue<>();
		// Without a connection the error is reported on the calling thread before sendMessage
		// returns, so a poll without waiting is enough.
		new ControlSocket().sendMessage(new AnyOutMessage("notify,tick") {
			@Override
			public void replyMessageError(String error) {
				errors.add(error);
			}
		});
		assertEquals("E4 Not connected, message not sent", errors.poll());
	}

	@Test
	public void serviceSocketOpensItsPortAgainAfterADisconnect() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// Two rounds on the same fixed port show that a disconnected thread releases it; if the
		// port stayed bound, the second round would see "failed" instead of "opened".
		for (int connection = 0; connection < 2; connection++) {
			E2StudioServiceSocketThread thread = new E2StudioServiceSocketThread(port, notify);
			assertEquals("opened " + port, nextEvent());
			try (Socket tool = new Socket(InetAddress.getLoopbackAddress(), port)) {
				assertEquals("connected", nextEvent());
				thread.disconnect();
				assertEquals("disconnected", nextEvent());
			}
		}
	}

	@Test
	public void serviceSocketFailsWhenItsPortIsTaken() throws Exception {
		try (ServerSocket taken = new ServerSocket(0)) {
			// The port stays bound by the socket in the try, so the thread's bind fails and its
			// first event is "failed".
			new E2StudioServiceSocketThread(taken.getLocalPort(), notify);
			assertEquals("failed", nextEvent());
		}
	}

	@Test
	public void serviceSocketDisconnectedBeforeTheToolConnectsFreesItsPort() throws Exception {
		E2StudioServiceSocketThread thread = new E2StudioServiceSocketThread(0, notify);
		int port = Integer.parseInt(nextEvent().substring("opened ".length()));
		// A disconnect while the thread still waits for a tool reports "failed", and the refused
		// connect below shows that the listening socket is closed.
		thread.disconnect();
		assertEquals("failed", nextEvent());
		assertThrows(ConnectException.class, () -> new Socket(InetAddress.getLoopbackAddress(), port).close());
	}
}
