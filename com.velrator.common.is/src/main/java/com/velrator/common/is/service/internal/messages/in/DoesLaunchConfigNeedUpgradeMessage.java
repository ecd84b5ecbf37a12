/*
 * Handles DoesLaunchConfigNeedUpgrade by passing the whole parameter text to the server without
 * splitting it, then replying "true" or "false".
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class DoesLaunchConfigNeedUpgradeMessage extends InMessage {
	
	public DoesLaunchConfigNeedUpgradeMessage() {
		this.leader = "DoesLaunchConfigNeedUpgrade";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {
		boolean status = false;
		boolean upgrade = inMessageSupport.getDsfServer().doesLaunchConfigNeedUpgrade(params);
		setReply((upgrade ? "true" : "false"));
		// The return value mirrors the answer, so a "false" reply also returns false.
		status = upgrade;
		return status;
	}

}
