/*
 * Handles GetDeviceGroup: it asks the server for the device group of one project and replies with
 * it, or sends a failed reply when the server returns null.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class GetDeviceGroupMessage extends InMessage {
	
	public GetDeviceGroupMessage() {
		this.leader = "GetDeviceGroup";
	}
	
	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {
		
		String[] parameter = params.split(",");
		boolean status = false;
		// Exactly one field is required, so "a,b" is a wrong count, while "a," passes as "a"
		// because split drops the trailing empty field.
		if (parameter.length == 1) {
			String projectName = parameter[0];
			
			String deviceGroup = inMessageSupport.getDsfServer().getDeviceGroup(projectName);
			if (deviceGroup != null) {
				setReply(deviceGroup);
				status = true;
			} else {
				setFailedReply();
			} 
		} else {
			setIncorrectNoOfParametersReply(params);
		} 
		return status;
	}
}
