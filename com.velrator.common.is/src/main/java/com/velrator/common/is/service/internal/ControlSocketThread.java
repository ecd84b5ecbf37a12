/*
 * Runs one client connection on its own thread. It retries while the server refuses, then sends
 * queued OutMessage objects one at a time as UTF-8 lines and hands the read that follows each one
 * to that message as its reply. Callers add messages under the queue lock, and the loop takes them
 * in order, polling every 100 ms. Once connected, a disconnect request makes the loop send a
 * "disconnect" message and stop after its reply. When the session ends, queued messages get an E3
 * error and the owner is told through IISNotify.
 */
package com.velrator.common.is.service.internal;

import com.velrator.common.is.ISPlugin;
import com.velrator.common.is.service.internal.messages.out.AnyOutMessage;
import com.velrator.common.is.service.internal.messages.out.OutMessage;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

public class ControlSocketThread implements Runnable
{
	private Thread thread = null;
	private InetAddress iPAddress = null;
	private int port = 0;
	String threadName = null;
	private PrintWriter printWriter;
	private BufferedReader bufferedReader;
	private ArrayList<OutMessage> outMessages = new ArrayList<OutMessage>();

	private static final int socketBufferSize = 4096;

	public static int getSocketBufferSize()
	{
		return socketBufferSize;
	}

	private Socket socket = null;
	private SocketAddress socketAddress = null;
	private IISNotify iISNotify = null;

	/**
	 * Starts the thread at once, so constructing the object begins connecting.
	 */
	public ControlSocketThread(InetAddress socketTargetIPAddress, int portNo, IISNotify iISNotify)
	{
		this.iPAddress = socketTargetIPAddress;
		this.port = portNo;
		this.threadName = "IS Control Socket";
		this.iISNotify = iISNotify;

		thread = new Thread(this, this.threadName);
		thread.start();
	}
	@Override
	public void run()
	{
		int timeOutConnect = 0;
		boolean refuseConnectionOnly = true;

		System.out.println("Waiting for control/status socket connection");

		// Loops only while the server refuses or the socket has connected to itself. A time-out or
		// any other IO error sets socket to null, reports the failure and ends with no session.
		while (refuseConnectionOnly)
		{
			try
			{
				socketAddress = new InetSocketAddress(this.iPAddress, this.port);
				socket = new Socket();
				socket.setReceiveBufferSize(32767);
				socket.connect(socketAddress, timeOutConnect);

				//A socket that has connected to itself is closed and the connection is retried
				if (socket.getLocalSocketAddress().equals(socket.getRemoteSocketAddress()))
				{
					socket.close();
				}
				else
				{
					refuseConnectionOnly = false;
				}
			}
			catch (SocketTimeoutException e1)
			{
				ISPlugin.log("Failed, waiting to connect e2 studio control socket to server", e1);
				socket = null;
				iISNotify.connectionFailedNotify();
				refuseConnectionOnly = false;
			}
			catch (IOException e2)
			{
				// A refusal means nothing is listening yet, so it waits one second and tries
				// again, with no limit on attempts.
				if (e2.getLocalizedMessage().contains("refused"))
				{
					try
					{
						Thread.sleep(1000); //one sec, then retry
					}
					catch (InterruptedException e)
					{
						ISPlugin.log("Failed, sleep, waiting for server to connect to e2 studio control socket connection", e2);
					}
				}
				else
				{
					ISPlugin.log("Failed, server refused e2 studio control socket connection", e2);
					socket = null;
					iISNotify.connectionFailedNotify();
					refuseConnectionOnly = false;
				}
			}
		}

		if (socket != null)
		{
			System.out.println("Control/status socket available");

			try
			{
				this.printWriter = new PrintWriter(new OutputStreamWriter(this.socket.getOutputStream(), "UTF-8"), true);
				this.bufferedReader = new BufferedReader(new InputStreamReader(this.socket.getInputStream(), "UTF-8"),
						32767);
			}
			catch (UnsupportedEncodingException e3)
			{
				ISPlugin.log("Failed, setting e2 studio control socket / server connection, encoding", e3);
			}
			catch (IOException e3)
			{
				ISPlugin.log("Failed, setting e2 studio control socket / server connection", e3);
			}

			System.out.println("Control/status socket connected");

			OutMessage outMessage = null;
			int nChars = -1;
			connected = true;
			char[] inChars = new char[1024];
			String reply;

			iISNotify.connectedNotify();
			boolean gettingNextMessageReported = false;
			boolean disconnectNotified = false;

			// Runs until an IO error clears connected, or until the disconnect message has been
			// sent and answered.
			while (connected && !(disconnect && disconnectNotified))
			{
				if (!gettingNextMessageReported)
				{
					System.out.println("Control/Status getting next message to send");
				}

				outMessage = null;
				// The disconnect message is sent once, ahead of anything still queued, and the
				// loop ends after its reply.
				if (disconnect && !disconnectNotified)
				{
					outMessage = new AnyOutMessage("disconnect");
					disconnectNotified = true;
				}
				else
				{
					// Returns null after waiting up to 100 ms when the queue is empty, which lets
					// the loop check the disconnect flag again.
					outMessage = this.getNextMessage();
				}

				if (outMessage != null)
				{
					gettingNextMessageReported = true;
					try
					{
						//Send message
						String message = outMessage.getMessageToSend();
						System.out.println("Control/Status send message: '" + message + "'");
						message += "\n";

						this.printWriter.print(message);
						this.printWriter.flush();

						//Receive reply
						nChars = -1;
						// Takes whatever one read delivers, up to 1024 chars, as the whole reply;
						// -1 means the server closed the stream.
						nChars = this.bufferedReader.read(inChars, 0, inChars.length);
						if (nChars == -1)
						{
							try
							{
								Thread.sleep(100);
							}
							catch (InterruptedException e)
							{
								ISPlugin.log("Failed, reading reply from server on e2 studio control socket", e);
							}
							throw new EOFException("Server closed the e2 studio control socket");
						}

						reply = new String(inChars, 0, nChars);
						// For example, a read of the three chars O, K and a newline gives the
						// reply OK.
						if (reply.charAt(reply.length() - 1) == '\n')//Drop the trailing \n
						{
							reply = reply.substring(0, reply.length() - 1);
						}
						System.out.println("Control/Status reply message: '" + reply + "'");
						outMessage.decodeReply(reply);

						//Clear the input buffer
						for (int index = 0; index < inChars.length; index++)
						{
							inChars[index] = (char) 0x0000;
						}

					}
					catch (SocketTimeoutException e1)
					{
						ISPlugin.log("Failed, time out, on e2 studio control socket", e1);
					}
					catch (IOException e2)
					{
						// Any IO error, including the EOF thrown above, answers the current
						// message with E3 and ends the session.
						ISPlugin.log("Failed, IO error, on e2 studio control socket", e2);
						outMessage.replyMessageError("E3 Target has become disconnected, no reply received");
						connected = false;
					}
				}
			}

			System.out.println("Control/Status socket disconnected");
			try
			{
				if (this.socket != null)
				{
					this.socket.close();
				}
			}
			catch (IOException e)
			{
				ISPlugin.log("Failed, on close, on e2 studio control socket", e);
			}

			//E3 Communications errors
			synchronized (this.outMessages)
			{
				// addMessage holds the same lock. It either adds before this point, so the drain
				// below answers the message, or it sees connected as false and replies E4.
				connected = false; //no message is queued after those answered here
			}
			OutMessage outMessageThrowAway = null;
			while ((outMessageThrowAway = this.getNextMessage()) != null)
			{
				//Target disconnected, messages still queued are answered with an error
				outMessageThrowAway.replyMessageError("E3 Target has become disconnected, message not sent");
			}

			iISNotify.disconnectedNotify();

			this.printWriter = null;
			this.bufferedReader = null;
			connected = false;
			thread = null;
		}
	}

	/**
	 * Messages added before the connection is up, or after it ends, are answered with E4 at once
	 * rather than queued. The notify wakes a getNextMessage that is waiting on the empty queue.
	 */
	void addMessage(OutMessage message) throws Exception
	{
		synchronized (this.outMessages)
		{
			if (connected)
			{
				this.outMessages.add(message);
				this.outMessages.notify();
			}
			else
			{
				message.replyMessageError("E4 Not connected, message not sent");
			}
		}
	}

	private volatile boolean connected = false;
	private volatile boolean disconnect = false;
	/**
	 * Only sets a flag. The run loop notices it within about 100 ms when idle, or after the reply
	 * it is waiting on.
	 */
	public void disconnect()
	{
		this.disconnect = true;
	}

	public void addMessage(String message)
	{
	}

	/**
	 * Takes the oldest message first. When the queue is empty, it waits and returns null even if a
	 * message came in meanwhile, leaving that message for the next call.
	 */
	private OutMessage getNextMessage()
	{
		OutMessage outMessage = null;
		synchronized (this.outMessages)
		{
			if (!outMessages.isEmpty())
			{
				outMessage = outMessages.get(0);
				outMessages.remove(0);
			}
			else
			{
				try
				{
					this.outMessages.wait(100);
				}
				catch (InterruptedException e)
				{
					ISPlugin.log("Failed, on wait, on e2 studio control socket message processing", e);
				}
			}
		}
		return outMessage;
	}
}
