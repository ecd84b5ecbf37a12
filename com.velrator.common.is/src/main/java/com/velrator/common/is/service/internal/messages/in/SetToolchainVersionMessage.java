/*
 * Handles SetToolchainVersion, which sets the version of a toolchain, given by ID, in one
 * configuration of a project. All four parts arrive as comma-separated fields and are passed to
 * the server in the same order.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class SetToolchainVersionMessage extends InMessage
{
	public SetToolchainVersionMessage()
	{
		this.leader = "SetToolchainVersion";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport)
	{
		String[] parameters = params.split(",");
		// With no split limit, exactly four fields are needed. A version such as "1,2" makes five
		// fields and gets the parameter-count reply, and an empty trailing version makes three.
		if (parameters.length == 4)
		{
			String projectName = parameters[0];
			String configurationName = parameters[1];
			String toolchainId = parameters[2];
			String toolchainVersion = parameters[3];
			Boolean result = inMessageSupport.getDsfServer().setToolchainVersion(projectName, configurationName, toolchainId,
			                                                                     toolchainVersion);
			if (result != null && result)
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
