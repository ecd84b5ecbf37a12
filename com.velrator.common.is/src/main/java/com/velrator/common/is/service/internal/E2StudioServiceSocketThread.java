/*
 * Runs a one-client server on its own thread. It binds a port, reports the port actually bound and
 * accepts one connection. It then answers each UTF-8 line received with the reply of the InMessage
 * the owner returns for it, sent as a newline-ended line. Reads time out every second so the
 * disconnect flag gets checked. On the way out, both sockets are closed and the owner is told of
 * the disconnection, while a failed bind or accept reports a connection failure instead.
 */
package com.velrator.common.is.service.internal;

import com.velrator.common.is.ISPlugin;
import com.velrator.common.is.service.internal.messages.in.InMessage;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class E2StudioServiceSocketThread implements Runnable
{
	//characters of a line read in part that are kept over a read time-out
	private static final int LINE_READ_AHEAD_LIMIT = 1024 * 1024;

	private int portNo = 0;
	private Thread thread = null;
	private String threadName = null;
	private IISNotify iISNotify = null;

	private volatile boolean disconnect = false;
	private ServerSocket ssock = null;

	/**
	 * Can be called from another thread. Closing the server socket makes a pending accept throw,
	 * which run reports as a connection failure.
	 */
	public void disconnect()
	{
		this.disconnect = true;
		try
		{
			if (this.ssock != null)
			{
				this.ssock.close(); //ends a wait for something to connect
			}
		}
		catch (IOException e)
		{
			ISPlugin.log("Failed, on close, on e2 studio service socket", e);
		}
	}

	public E2StudioServiceSocketThread(int portNo, IISNotify iISNotify)
	{
		this.portNo = portNo;
		this.iISNotify = iISNotify;

		this.threadName = "IS Service Socket";

		this.thread = new Thread(this, this.threadName);
		this.thread.start();
	}

	@Override
	public void run()
	{
		try
		{
			// creating a server socket, port 0 (zero) selects any free port
			ssock = new ServerSocket();

			ssock.setReuseAddress(true); //a port left by the last connection can be opened again
			ssock.bind(new InetSocketAddress(this.portNo));
			// With port 0, this reads back the free port that bind picked, which
			// socketOpenedNotify then reports.
			this.portNo = ssock.getLocalPort();
		}
		catch (IOException e)
		{
			ISPlugin.log("Failed, creating e2 studio server socket", e);
			this.disconnect();
			this.iISNotify.connectionFailedNotify();
			return;
		}

		System.out.println("e2 studio server socket, port " + this.portNo + " opened");
		iISNotify.socketOpenedNotify(this.portNo); //Report port no selected

		Socket sock = null;

		//Wait around for something to connect
		System.out.println("e2 studio server socket, waiting for something to connect");
		try
		{
			sock = ssock.accept();
		}
		catch (IOException e)
		{
			ISPlugin.log("Failed, waiting for e2 studio server socket connection", e);
			this.disconnect();
			this.iISNotify.connectionFailedNotify();
			return;
		}

		System.out.println("e2 studio server socket, something connecting");
		this.iISNotify.connectedNotify();

		try
		{
			// The one-second read time-out lets the loop below see the disconnect flag while no
			// line arrives.
			sock.setSoTimeout(1000);
		}
		catch (SocketException e1)
		{
			e1.printStackTrace();
		}

		BufferedReader in = null;
		try
		{
			in = new BufferedReader(new InputStreamReader(sock.getInputStream(), "UTF-8"));
		}
		catch (IOException e)
		{
			ISPlugin.log("Failed, setting up input from e2 studio server socket", e);
		}

		DataOutputStream out = null;
		try
		{
			out = new DataOutputStream(sock.getOutputStream());
		}
		catch (IOException e)
		{
			ISPlugin.log("Failed, setting up output to e2 studio server socket", e);
		}

		InMessage m = null;
		String s = null;
		byte[] b;
		boolean lineTimedOut = false;
		// Only one connection is served; when it ends, the thread ends and no further connection
		// is accepted.
		while (!this.disconnect)
		{
			try
			{
				//a line that timed out part way is read again from its start
				if (lineTimedOut)
				{
					// reset throws an IOException if more than LINE_READ_AHEAD_LIMIT chars were
					// read since mark, which ends the loop.
					in.reset();
				}
				in.mark(LINE_READ_AHEAD_LIMIT);
				lineTimedOut = false;
				s = in.readLine();
				if (s != null)
				{
					System.out.println("e2 studio server socket, message received:'" + s + "'");
					m = this.iISNotify.receivedMessageNotify(s);
					// A RuntimeException here, such as one from a null InMessage, ends the session
					// through the catch below.
					String reply = m.getReply();
					System.out.println("e2 studio server socket, message reply:'" + reply + "'");
					reply += '\n'; //Add line termination
					b = reply.getBytes("UTF-8");
					out.write(b);
				}
				else
				{
					break; //the client closed the connection
				}
			}
			catch (SocketTimeoutException e)
			{
				//Read timed out, check for disconnect and read again
				lineTimedOut = true;
			}
			catch (IOException | RuntimeException e)
			{
				ISPlugin.log("Failed, processing input from e2 studio server socket", e);
				break;
			}
		}

		System.out.println("e2 studio server socket, dropping out");
		// Runs on every exit from the loop, whether by disconnect, end of stream or error.
		try
		{
			if (sock != null)
			{
				sock.close();
				System.out.println("e2 studio server socket, 'sock' closing");
			}
			if (ssock != null)
			{
				ssock.close();
				System.out.println("e2 studio server socket, 'ssock' closing");
			}
		}
		catch (IOException e)
		{
			ISPlugin.log("Failed, on close, on e2 studio service socket", e);
		}

		iISNotify.disconnectedNotify();
	}
}
