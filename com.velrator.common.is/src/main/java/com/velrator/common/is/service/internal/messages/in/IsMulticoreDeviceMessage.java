/*
 * Asks the server whether a named configuration's device is multicore, replying with the text true
 * or false.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class IsMulticoreDeviceMessage extends InMessage
{

	public IsMulticoreDeviceMessage()
	{
		super();
		leader = "IsMulticoreDevice";
	}

	protected boolean processMessage(String params, IInMessageSupport is)
	{
		String parameters[] = params.split(",");
		if (parameters.length == 1)
		{
			String configName = parameters[0];

			// Null is reported as an invalid configuration naming the value received, so an empty
			// request reports an empty configuration name.
			Boolean rv = is.getDsfServer().isMulticoreDevice(configName);
			if (rv != null)
			{
				setReply(rv.toString());
				return true;
			}
			else
			{
				setInvalidConfigurationReply(configName);
			}
		}
		else
		{
			setIncorrectNoOfParametersReply(params);
		}
		return false;
	}
}
