/*
 * Sends a ready announcement carrying a port number, 0 unless one is given, and ignores replies;
 * port 5000 gives 'e2Studio ready,port no=5000'.
 */
package com.velrator.common.is.service.internal.messages.out;

public class E2StudioReadyMessage extends OutMessage{

	private int portNo = 0;

	public E2StudioReadyMessage(){
	}

	public E2StudioReadyMessage(int portNo){
		this.portNo = portNo;
	}

	@Override
	public void decodeReply(String reply) {
	}

	@Override
	public String getMessageToSend() {
		return String.format("e2Studio ready,port no=%d", portNo);
	}
}
