/*
 * Answers the GetDeviceNameList request by asking the DSF server for the device names of a micro
 * type and a device group, replying with the list or with the failed reply when it is null.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class GetDeviceNameListMessage extends InMessage {

	public GetDeviceNameListMessage() {
		leader = "GetDeviceNameList";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {

		String[] parameter = params.split(",");

		// Any comma inside either value makes more than two fields and is rejected here.
		if (parameter.length == 2) {
			String microType = parameter[0];
			String deviceGroup = parameter[1];
			String deviceNameList = inMessageSupport.getDsfServer().getDeviceNameList(microType, deviceGroup);

			if (deviceNameList != null) {
				setReply(deviceNameList);
				return true;
			} else {
				setFailedReply();
			}
		} else {
			setIncorrectNoOfParametersReply(params);
		}
		return false;
	}
}
