package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.ISPlugin;
import com.velrator.common.is.service.internal.IInMessageSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Base for commands of the form leader,params. A subclass sets leader in its constructor and sets
 * reply while processing.
 */
public abstract class InMessage
{
	private static final Pattern MAP_FORMAT_PATTERN = Pattern.compile("\"([^\"]*)\":\"([^\"]*)\"");

	protected String leader = null;
	protected String reply = null;

	/**
	 * Static, so failures from every command accumulate here until clearErrorMessages is called.
	 */
	private static ArrayList<String> errorMessages;

	public static void addErrorMessage(String message)
	{
		if (errorMessages == null)
		{
			errorMessages = new ArrayList<>();
		}
		errorMessages.add(message);
	}

	public static void clearErrorMessages()
	{
		if (errorMessages != null)
		{
			errorMessages.clear();
		}
	}

	/**
	 * Joins the collected entries with ';', or returns null when there are none.
	 */
	public String getErrorMessages()
	{
		if (errorMessages != null && errorMessages.size() > 0)
		{
			return concatenateReply(errorMessages);
		}
		return null;
	}

	public String getReply()
	{
		return reply;
	}

	public void setReply(String reply)
	{
		this.reply = reply;
	}

	public void setOKReply()
	{
		setReply("OK");
	}

	public void setFailedReply()
	{
		setReply("Failed");
		addErrorMessage("Command:" + leader + ",failed");

	}

	public void setFailedReplyWithParameters(String params)
	{
		setReply("Failed");
		addErrorMessage("Command:" + leader + ",failed,parameters:" + params);
		
	}

	public void setInvalidParametersReply(String params)
	{
		setReply("Failed, invalid parameters");
		addErrorMessage("Command:" + leader + ",failed,invalid parameters:" + params);

	}

	public void setIncorrectNoOfParametersReply(String params)
	{
		setReply("Failed, incorrect number of parameters");
		addErrorMessage("Command:" + leader + ",failed,incorrect number of parameters:" + params);

	}

	public void setInvalidSessionIDReply(String sessionID)
	{
		setReply("Failed, invalid session ID");
		addErrorMessage("Command:" + leader + ",failed,invalid session ID:" + sessionID);
	}

	public void setInvalidProjectReply(String project)
	{
		setReply("Failed, invalid project");
		addErrorMessage("Command:" + leader + ",failed,invalid project:" + project);
	}

	public void setInvalidConfigurationReply(String config)
	{
		setReply("Failed, invalid configuration");
		addErrorMessage("Command:" + leader + ",failed,invalid configuration:" + config);
	}

	public void setInvalidBPHandleReply(String handle)
	{
		setReply("Failed, invalid breakpoint");
		addErrorMessage("Command:" + leader + ",failed,invalid breakpoint:" + handle);
	}

	public void setCommandNotImplementedReply()
	{
		setReply("Failed, command not implemented");
		addErrorMessage("Command," + leader + ",failed,not implemented");
	}

	/**
	 * This will handle an individual message and returns true if the command was handled or false if the command did not match the handler
	 * 
	 * @param s the message
	 * @return true if the message was handled, false if the message didn't match so it was not handled.
	 */
	public boolean handleMessage(String s, IInMessageSupport is)
	{
		String[] params = s.split(",", 2);
		String command = params[0];

		// Exact, case-sensitive match on the text before the first comma. leader must be set, or
		// compareTo throws.
		if (command.compareTo(leader) == 0)
		{
			try
			{
				// A bare leader passes an empty string, so processMessage never gets null from
				// here.
				if (params.length > 1)
				{
					processMessage(params[1], is);
				}
				else
				{
					processMessage(new String(""), is);
				}
			}
			catch (NumberFormatException e)
			{
				//a number parameter that is not one
				setInvalidParametersReply(params.length > 1 ? params[1] : "");
			}
			// Returns true once the leader matches, even when processing reported a failure.
			return true;
		}

		return false;
	}

	private String concatenateReply(ArrayList<String> list)
	{
		String reply = new String();

		for (int i = 0; i < list.size(); i++)
		{

			if (reply.length() > 0)
			{
				reply += ";";
			}
			reply += list.get(i);
		}

		return reply;
	}

	protected abstract boolean processMessage(String params, IInMessageSupport is);

	/**
	 * This method will convert a byte array into a string
	 * 
	 * @param data the array to be converted
	 * @return a string representing the byte array in hex format
	 */
	public String convert(byte[] data)
	{
		String reply = new String();

		for (int i = 0; i < data.length; i++)
		{
			byte b = data[i];
			// Two lowercase hex digits per byte, and negative bytes wrap, e.g. -1 gives ff.
			String s = String.format("%02x", b);
			reply += s;
		}

		return reply;
	}

	/**
	 * This method will convert a hex string to a byte array
	 * 
	 * @param s the string
	 * @return the bytes parsed from the string, two hex digits per byte
	 */
	public byte[] convert(String s)
	{

		// An odd-length string gets one extra byte from its last single digit, e.g. "abc" gives
		// 0xab, 0x0c.
		int len = (s.length() / 2) + (s.length() % 2);

		byte data[] = new byte[len];

		for (int i = 0; i < len; i++)
		{

			String ssub = s.substring(2 * i, ((2 * i + 2) < (s.length() + 1)) ? ((2 * i) + 2) : s.length());
			try
			{
				int value = Integer.parseInt(ssub, 16);
				data[i] = (byte) (value);
			}
			catch (NumberFormatException e)
			{
				ISPlugin.log("Invalid data format", e);
				// A pair that is not hex becomes 0 and is logged rather than aborting the
				// conversion.
				data[i] = 0;
			}
		}

		return data;
	}

	/**
	 * This will escape ampersands, quotes and line breaks in values placed inside quoted reply fields
	 */
	protected String escape(String value)
	{
		// Ampersand is escaped first so the entities added afterwards are not escaped again.
		return value.replace("&", "&amp;").replace("\"", "&quot;").replace("\r", "&#13;").replace("\n", "&#10;");
	}

	protected String unescape(String value)
	{
		// Ampersand is restored last so "&amp;quot;" comes back as "&quot;" and not as a quote.
		return value.replace("&quot;", "\"").replace("&#13;", "\r").replace("&#10;", "\n").replace("&amp;", "&");
	}

	/**
	 * This will format a map as the "key":"value" pairs that extractMapValue reads
	 */
	protected String formatMapValue(Map<String, String> map)
	{
		// Pairs are joined with no separator, e.g. {a=1} gives "a":"1". Order follows the map's
		// iteration.
		return map.entrySet().stream().map(entry -> String.format("\"%s\":\"%s\"", escape(entry.getKey()), escape(entry.getValue()))).collect(Collectors.joining());
	}

	protected Map<String, String> extractMapValue(String value)
	{
		// Both sides are unescaped. Text outside quoted pairs is skipped, and a repeated key keeps
		// its last value.
		Matcher mapValueMatcher = MAP_FORMAT_PATTERN.matcher(value);
		Map<String, String> settings = new HashMap<>();
		while(mapValueMatcher.find())
		{
			settings.put(unescape(mapValueMatcher.group(1)), unescape(mapValueMatcher.group(2)));
		}

		return settings;
	}
}
