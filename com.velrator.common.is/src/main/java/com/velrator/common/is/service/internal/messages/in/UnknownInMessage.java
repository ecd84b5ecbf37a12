/*
 * Answers any message with an unrecognised leader by sending an error reply and returning false.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.internal.IInMessageSupport;

public class UnknownInMessage extends InMessage{

	public UnknownInMessage(String mess) {
		// For example, 'Foo,1,2' gives the leader 'Foo'.
		leader = mess.split(",", 2)[0];
	}

	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {
		setReply("Unknown message," + leader + ",received");
		return false;
	}
}
