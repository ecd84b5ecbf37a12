/*
 * Sends the fixed announcement 'e2Studio invoked' and takes a port number from the reply, which it
 * passes on through the notify interface given at construction.
 */
package com.velrator.common.is.service.internal.messages.out;

import com.velrator.common.is.service.internal.E2StudioServiceSocket;
import com.velrator.common.is.service.internal.IISMNotify;

public class E2StudioInvokedMessage extends OutMessage{

	private IISMNotify iSMNotify = null;
	private E2StudioServiceSocket serviceSocket = null;

	public E2StudioServiceSocket getServiceSocket(){
		return serviceSocket;
	}

	public E2StudioInvokedMessage(IISMNotify isNotify){
		iSMNotify = isNotify;
	}

	@Override
	public void decodeReply(String reply) {

		int portNo = 61246;

		// The reply is split at the first '=' only: 'port no=5000' yields 5000, another key
		// records an error and keeps the default, and a reply without '=' keeps the default
		// silently; the notify call below runs in every case.
		String[] parameters = reply.split("=",2);
		if(parameters.length == 2){
			if(parameters[0].compareTo( "port no") != 0 ){
				setErrorString(String.format("parameters incorrect='%s'", parameters[0]));
			}else{
				portNo = Integer.parseInt(parameters[1]);
			}
		}
		iSMNotify.servicePortNoNotifyControl(portNo);
	}

	@Override
	public String getMessageToSend() {
		return "e2Studio invoked";
	}
}
