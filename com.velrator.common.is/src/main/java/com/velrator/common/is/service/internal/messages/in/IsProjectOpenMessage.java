/*
 * Reports whether a project is open in two reply styles. By default it replies OK or Failed; when
 * a second field reads python it replies with literal true or false.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class IsProjectOpenMessage extends InMessage
{

	public IsProjectOpenMessage()
	{
		super();
		leader = "IsProjectOpen";
	}

	protected boolean processMessage(String params, IInMessageSupport is)
	{
		String parameters[] = params.split(",");
		if (parameters.length == 1)
		{
			String projectName = parameters[0];

			Boolean b = is.getDsfServer().isProjectOpen(projectName);
			// In the default style a closed project and a null result both give Failed. The python
			// form replies false for a closed project and Failed only for null.
			if (b != null && b)
			{
				setOKReply();
				return true;
			}
			else
			{
				setFailedReply();
			}
		}
		else if (parameters.length == 2 && "python".equals(parameters[1]))
		{
			String projectName = parameters[0];

			Boolean b = is.getDsfServer().isProjectOpen(projectName);
			if (b != null)
			{
				setReply(b.toString());
				return true;
			}
			else
			{
				setFailedReply();
			}
		}
		else
		{
			setIncorrectNoOfParametersReply(params);
		}

		return false;
	}
}
