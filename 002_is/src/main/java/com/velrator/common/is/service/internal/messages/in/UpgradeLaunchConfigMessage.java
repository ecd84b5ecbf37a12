package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class UpgradeLaunchConfigMessage extends InMessage {

	public UpgradeLaunchConfigMessage() {
		leader = "UpgradeLaunchConfig";
	}

	@Override
	protected boolean processMessage(String params,	IInMessageSupport inMessageSupport) {
		boolean isZipUpgraded = inMessageSupport.getDsfServer().upgradeLaunchConfig(params);
		if(isZipUpgraded){
			setOKReply();
		} else {
			setFailedReply();
		}
		return isZipUpgraded;
	}
}
