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
			params = params.substring(1, params.length()-1);
			String[] parameters = params.split(",");
			for (String param : parameters) {
				String[] settingMap = param.split(":" , 2);
				if (settingMap.length == 2) {
					String key = settingMap[0].trim();
					key = key.substring(1, key.length() -1);
					String value = settingMap[1].trim();
					value = value.substring(1, value.length() -1);
					settings.put(key, value);
				}
			}
			
			if(settings.size() <= 0) {
				setInvalidParametersReply(params);
			} else {
				Boolean buildProject = inMessageSupport.getDsfServer().createProject(settings.get("projectName"), settings);
				if (buildProject != null) {
					setReply(buildProject.toString());
					status = Boolean.TRUE.equals(buildProject);
				}	
			}
		}
		return status;
	}
}
