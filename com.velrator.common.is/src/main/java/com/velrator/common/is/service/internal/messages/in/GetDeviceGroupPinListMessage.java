/*
 * Answers the GetDeviceGroupPinList request by looking up the pin list for a micro type and a
 * device group on the DSF server and replying with it; returns true only when a list came back.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class GetDeviceGroupPinListMessage extends InMessage {

	public GetDeviceGroupPinListMessage() {
		leader = "GetDeviceGroupPinList";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {

		String[] parameter = params.split(",");

		// Exactly two fields are needed; split drops trailing empty fields, so "m," counts as one
		// field and gets the parameter-count reply.
		if (parameter.length == 2) {
			String microType = parameter[0];
			String deviceGroup = parameter[1];
			String deviceGroupPin = inMessageSupport.getDsfServer().getDeviceGroupPinList(microType, deviceGroup);

			if (deviceGroupPin != null) {
				setReply(deviceGroupPin);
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
