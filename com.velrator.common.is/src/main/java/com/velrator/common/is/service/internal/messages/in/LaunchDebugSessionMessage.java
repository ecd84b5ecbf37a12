/*
 * Launches a debug session from a configuration name, optionally with a second field passed on as
 * blockDownload. It replies with the returned session identifier and then calls the launch
 * notification with that identifier.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class LaunchDebugSessionMessage extends InMessage
{
	public LaunchDebugSessionMessage()
	{
		super();
		leader = "LaunchDebugSession";
	}

	protected boolean processMessage(String params, IInMessageSupport is)
	{
		String parameters[] = params.split(",");
		if (parameters.length == 1)
		{
			String configurationName = parameters[0];

			String s = is.getDsfServer().launchDebugSession(configurationName);
			if (s != null)
			{
				setReply(s);
				is.getiISMNotify().debugSessionLaunched(s);
				return true;
			}
			else
			{
				// A null identifier is always reported as an invalid configuration, whatever the
				// server's reason.
				setInvalidConfigurationReply(configurationName);
			}
		}
		else if (parameters.length == 2)
		{
			String configurationName = parameters[0];
			// parseBoolean never throws: only "true" in any letter case gives true, so "Cfg,yes"
			// launches with false.
			boolean blockDownload = Boolean.parseBoolean(parameters[1]);

			String s = is.getDsfServer().launchDebugSession(configurationName, blockDownload);
			if (s != null)
			{
				setReply(s);
				is.getiISMNotify().debugSessionLaunched(s);
				return true;
			}
			else
			{
				setInvalidConfigurationReply(configurationName);
			}
		}
		else
		{
			setIncorrectNoOfParametersReply(params);
		}

		return false;
	}
}
