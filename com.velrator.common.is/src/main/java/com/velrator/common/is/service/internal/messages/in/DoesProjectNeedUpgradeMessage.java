/*
 * Handles DoesProjectNeedUpgrade: the whole parameter text goes to the server as one value, and
 * the reply is "true" or "false".
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class DoesProjectNeedUpgradeMessage extends InMessage {
	
	public DoesProjectNeedUpgradeMessage() {
		this.leader = "DoesProjectNeedUpgrade";
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {
		boolean status = false;
		boolean upgrade = inMessageSupport.getDsfServer().doesProjectNeedUpgrade(params);
		setReply((upgrade ? "true" : "false"));
		// Status follows the answer, so a project that needs no upgrade returns false even though
		// a reply was set.
		status = upgrade;
		return status;
	}

}
