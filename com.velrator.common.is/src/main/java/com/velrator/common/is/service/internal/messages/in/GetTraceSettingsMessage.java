/*
 * Handles a trace-settings query. It takes a session ID and a list of quoted setting names,
 * unescapes each name and asks the feature provider manager for their values. The result is sent
 * back as concatenated escaped "key":"value" pairs.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetTraceSettingsMessage extends InMessage
{
	/**
	 * This pattern will match anything that is surrounded by quotes
	 */
	private static final Pattern LIST_FORMAT_PATTERN = Pattern.compile("\"([^\"]*)\"");

	public GetTraceSettingsMessage()
	{
		super();
		leader = "GetTraceSettings";
	}

	protected boolean processMessage(String params, IInMessageSupport is)
	{
		// The limit of 2 keeps every comma after the first in the list part, so a quoted name may
		// contain commas. "S1," still yields two parts, the second empty, which gives an empty
		// settings set.
		String[] parameters = params.split(",", 2);
		if (parameters.length == 2)
		{
			String sessionID = parameters[0];
			Set<String> settings = new HashSet<String>();
			
			Matcher listValueMatcher = LIST_FORMAT_PATTERN.matcher(parameters[1]);
			while(listValueMatcher.find())
			{
				settings.add(unescape(listValueMatcher.group(1)));
			}

			Map<String, String> result = is.getDsfServer().getFeatureProviderManager().getTraceSettings(sessionID, settings);
			if (result != null)
			{
				setReply(formatMapValue(result));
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
