/*
 * Works the same way for projects: params go unsplit to upgradeProject, and its result decides
 * both the reply and the returned value.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class UpgradeProjectMessage extends InMessage {

	public UpgradeProjectMessage() {
		leader = "UpgradeProject";
	}

	@Override
	protected boolean processMessage(String params,	IInMessageSupport inMessageSupport) {
		boolean upgraded = inMessageSupport.getDsfServer().upgradeProject(params);

		if(upgraded){
			setOKReply();
		} else {
			setFailedReply();
		}
		return upgraded;
	}
}
