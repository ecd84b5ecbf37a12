/*
 * Base for outgoing messages: subclasses supply the text to send and parse the reply, and may
 * record an error string, which is null until set.
 */
package com.velrator.common.is.service.internal.messages.out;

public abstract class OutMessage {

	private String errorString = null;

	public abstract String getMessageToSend();

	public String getErrorString(){
		return errorString;
	}

	public void setErrorString(String errorString){
		this.errorString = errorString;
	}

	public void replyMessageError(String error){
	}

	public abstract void decodeReply(String string);
}
