/*
 * Handles BuildProject, which takes a project, a configuration, a rebuild flag and a wait flag.
 * The server's Boolean is sent back as the text "true" or "false", and it is also the return
 * value.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class BuildProjectMessage extends InMessage{

	public BuildProjectMessage(){
		leader = "BuildProject";
	}
	
	@Override
	protected boolean processMessage(String params,IInMessageSupport inMessageSupport) {
		String[] parameters = params.split(",");
		if(parameters.length == 4)
		{
			String projectName = parameters[0];
			String configName = parameters[1];
			boolean rebuild = Boolean.parseBoolean(parameters[2]);
			boolean waitBuild = Boolean.parseBoolean(parameters[3]);

			Boolean b = inMessageSupport.getDsfServer().buildProject(projectName,configName,rebuild,waitBuild);
			if(b != null){
				// Unlike the other build messages, a false result still gets a reply carrying
				// "false" rather than the failed reply.
				setReply(b.toString());
				return b;
			}
			else{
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
