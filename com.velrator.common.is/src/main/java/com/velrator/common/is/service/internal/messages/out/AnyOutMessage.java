/*
 * Outgoing message that sends a caller-supplied string unchanged and ignores any reply.
 */
package com.velrator.common.is.service.internal.messages.out;

public class AnyOutMessage extends OutMessage{

	private String anyMessage;

	public AnyOutMessage(String message){
		anyMessage = message;
	}

	@Override
	public String getMessageToSend() {
		return anyMessage;
	}

	@Override
	public void decodeReply(String reply) {

	}
}
