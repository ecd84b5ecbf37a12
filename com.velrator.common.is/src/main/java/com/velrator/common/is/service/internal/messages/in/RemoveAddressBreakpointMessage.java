/*
 * Handles RemoveAddressBreakpoint. It parses one hexadecimal address field and asks the server to
 * remove the breakpoint at that address, replying OK on true and failed on false.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

import java.math.BigInteger;

public class RemoveAddressBreakpointMessage extends InMessage
{
	public RemoveAddressBreakpointMessage()
	{
		this.leader = "RemoveAddressBreakpoint";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport)
	{
		String[] parameters = params.split(",");
		if (parameters.length == 1)
		{
			// A lowercase 0x prefix is stripped before the radix-16 parse, so both "0x1F" and "1F"
			// give 31. An uppercase 0X prefix is left in place.
			BigInteger address = new BigInteger(parameters[0].startsWith("0x") ? parameters[0].substring(2) : parameters[0], 16);
			Boolean b = inMessageSupport.getDsfServer().removeAddressBreakpoint(address);
			if (b != null)
				if (b)
				{
					setOKReply();
					return true;
				}
				else
					setFailedReply();
		}
		else
			setIncorrectNoOfParametersReply(params);
		return false;
	}

}
