/*
 * Handles GetDeviceGroupList: it passes one micro type to the server and replies with the device
 * group list exactly as the server returns it, as a single string.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class GetDeviceGroupListMessage extends InMessage {
	
	public GetDeviceGroupListMessage() {
		this.leader = "GetDeviceGroupList";
	}
	
	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {
		
		String[] parameter = params.split(",");
		boolean status = false;
		if (parameter.length == 1) {
			String microType= parameter[0];

			String devicegroupList = inMessageSupport.getDsfServer().getDeviceGroupList(microType);
			// A null list gives a failed reply and returns false.
			if (devicegroupList != null) {
				setReply(devicegroupList);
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
