/*
 * Passes the whole param string, unparsed, to upgradeLaunchConfig and mirrors its boolean result
 * both as an OK or failed reply and as the return value.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class UpgradeLaunchConfigMessage extends InMessage {

	public UpgradeLaunchConfigMessage() {
		leader = "UpgradeLaunchConfig";
	}

	@Override
	protected boolean processMessage(String params,	IInMessageSupport inMessageSupport) {
		boolean upgraded = inMessageSupport.getDsfServer().upgradeLaunchConfig(params);
		if(upgraded){
			setOKReply();
		} else {
			setFailedReply();
		}
		return upgraded;
	}
}
