/*
 * Handles CreateProject: it parses a key/value list wrapped in braces and quotes into a settings
 * map, then passes the map and its projectName entry to the server's project creation.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

import java.util.HashMap;
import java.util.Map;

public class CreateProjectMessage extends InMessage {
	
	public CreateProjectMessage() {
		this.leader = "CreateProject";
	}
	
	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {
		boolean status = false;
		if (params == null || params.length() <= 3) {
			setInvalidParametersReply(params);
		} else {
			Map<String, String> settings = new HashMap<String, String>();
			// Drops the first and last character before splitting on commas, so
			// {"projectName":"demo","micro":"x"} ends up as the map projectName=demo, micro=x.
			params = params.substring(1, params.length()-1);
			String[] parameters = params.split(",");
			for (String param : parameters) {
				// Splitting on the first colon only keeps any colons inside the value, and each
				// trimmed key and value then loses its outer quote characters.
				String[] keyValue = param.split(":" , 2);
				if (keyValue.length == 2) {
					String key = keyValue[0].trim();
					key = key.substring(1, key.length() -1);
					String value = keyValue[1].trim();
					value = value.substring(1, value.length() -1);
					settings.put(key, value);
				}
			}
			
			if(settings.size() <= 0) {
				setInvalidParametersReply(params);
			} else {
				Boolean created = inMessageSupport.getDsfServer().createProject(settings.get("projectName"), settings);
				// A null result sets no reply and returns false.
				if (created != null) {
					setReply(created.toString());
					status = Boolean.TRUE.equals(created);
				}	
			}
		}
		return status;
	}
}
