/*
 * Sends the string given at construction unchanged and ignores any reply.
 */
package com.velrator.common.is.service.internal.messages.out;

public class NotifyMessage extends OutMessage{

	String message;
	public NotifyMessage(String message) {
		this.message = message;
	}

	@Override
	public void decodeReply(String reply) {
	}

	@Override
	public String getMessageToSend() {
		return message;
	}


}
