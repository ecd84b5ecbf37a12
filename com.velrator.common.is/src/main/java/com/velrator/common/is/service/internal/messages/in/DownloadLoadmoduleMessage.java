/*
 * Handles DownloadLoadmodule in one of two forms. The first is a session id alone, which downloads
 * with null module details and no symbol-table clearing. The second is a session id followed by
 * file path, offset, image and symbol load flags, a clear flag and an optional core, which are
 * packed into DownloadModuleDetails.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.DownloadModuleDetails;
import com.velrator.common.is.service.internal.IInMessageSupport;

public class DownloadLoadmoduleMessage extends InMessage {
	
	public DownloadLoadmoduleMessage() {
		this.leader = "DownloadLoadmodule";
	}
	
	@Override
	protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {
		
		String[] parameters = params.split(",");
		boolean status = false;
		if (parameters.length == 1) {
			
			String sessionId = parameters[0];
			
			Boolean downloadModules = inMessageSupport.getDsfServer().downloadLoadmodule(sessionId, null, false);
			if (downloadModules != null && downloadModules) {
				setOKReply();
				status = true;
			} else {
				setFailedReply();
			}
		} else if (parameters.length == 6 || parameters.length == 7) {
			
			String sessionId = parameters[0];
			
			DownloadModuleDetails downloadItem = new DownloadModuleDetails();
			downloadItem.setFilePath(parameters[1]);
			downloadItem.setOffset(parameters[2]);
            // Boolean.parseBoolean yields true only for "true" in any letter case, so "1" or "yes"
            // count as false.
            downloadItem.setLoadImage(Boolean.parseBoolean(parameters[3]));
            downloadItem.setLoadSymbols(Boolean.parseBoolean(parameters[4]));
            
            // "s1,/out/app.elf,0x0,true,false,true,core1" gives seven fields: the image is loaded,
            // symbols are not loaded, the symbol table is cleared, and the core is "core1".
            boolean clearSymbolTable = Boolean.parseBoolean(parameters[5]);

    		// With six fields no core is set on the details.
    		if (parameters.length == 7) {
    			String core = parameters[6];
    			downloadItem.setCore(core);
    		}

			Boolean downloadModules = inMessageSupport.getDsfServer().downloadLoadmodule(sessionId, downloadItem, clearSymbolTable);
			if (downloadModules != null && downloadModules) {
				setOKReply();
				status = true;
			} else {
				setFailedReply();
			}
		} else {
			setIncorrectNoOfParametersReply(params);
		} 
		return status;
	}
}
