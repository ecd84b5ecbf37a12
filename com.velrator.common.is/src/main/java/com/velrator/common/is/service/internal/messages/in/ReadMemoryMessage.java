/*
 * Reads a block of target memory for a session and replies with it as a hex string, two lowercase
 * digits per byte.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

import java.math.BigInteger;

public class ReadMemoryMessage extends InMessage
{
	public ReadMemoryMessage()
	{
		super();
		leader = "ReadMemory";
	}

	protected boolean processMessage(String params, IInMessageSupport is)
	{
		String parameters[] = params.split(",");
		if (parameters.length == 3)
		{
			String sessionID = parameters[0];
			// Address and length are both hex with an optional lowercase 0x prefix, so
			// "S1,0x1000,10" reads 16 bytes from 4096. A non-hex value throws
			// NumberFormatException, which handleMessage turns into an invalid-parameters reply.
			BigInteger readAddress = new BigInteger(parameters[1].startsWith("0x") ? parameters[1].substring(2) : parameters[1], 16);
			int bytesLength = Integer.parseInt((parameters[2].startsWith("0x") ? parameters[2].substring(2) : parameters[2]), 16);

			byte[] bytes = is.getDsfServer().readMemory(sessionID, readAddress, bytesLength);
			if (bytes != null)
			{
				String s = convert(bytes);
				setReply(s);
				return true;
			}
			else
			{
				setInvalidParametersReply(params);
			}
		}
		else
		{
			setIncorrectNoOfParametersReply(params);
		}
		return false;
	}
}
