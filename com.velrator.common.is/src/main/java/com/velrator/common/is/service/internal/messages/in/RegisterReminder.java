/*
 * Handles register_reminder requests that carry a reminder name, a session ID and an interval, in
 * that order. It passes them to the server's addReminder, and the string that call returns becomes
 * the reply as it is.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class RegisterReminder extends InMessage
{
	private final static String REGISTER_REMINDER = "register_reminder";

	public RegisterReminder()
	{
		this.leader = REGISTER_REMINDER;
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport)
	{
		String[] parameters = params.split(",");
		if (parameters.length == 3)
		{
			try
			{
				String reminderName = parameters [0];
				String sessionID = parameters [1];
				// Long.parseLong accepts only a decimal integer with an optional sign. "500"
				// works, but "1.5" or "0x10" throws and lands in the catch below.
				long interval = Long.parseLong(parameters [2]);
				// The argument order differs from the wire order: the session ID goes first and
				// the reminder name second.
				String rep = inMessageSupport.getDsfServer().addReminder(sessionID, reminderName, interval);
				setReply(rep);
				return true;
			}
			catch (NumberFormatException e)
			{
				setFailedReplyWithParameters("The interval must be a decimal number.");
			}
		}
		else
			setIncorrectNoOfParametersReply(params);

		return false;
	}
}
