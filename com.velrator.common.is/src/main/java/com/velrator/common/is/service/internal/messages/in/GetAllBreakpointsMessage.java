/*
 * Handles GetAllBreakpoints, which takes no parameters: it fetches every breakpoint from the
 * server and replies with a single text line built by convert, with one entry per breakpoint.
 */
package com.velrator.common.is.service.internal.messages.in;

import com.velrator.common.is.service.IBreakpointDetails;
import com.velrator.common.is.service.internal.IInMessageSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GetAllBreakpointsMessage extends InMessage {
    public GetAllBreakpointsMessage() {
        this.leader = "GetAllBreakpoints";
    }

    @Override
    protected boolean processMessage(String params, IInMessageSupport inMessageSupport) {
        // Any parameter text is rejected before the server is asked.
        if (params.length() == 0) {
            List<IBreakpointDetails> breakpoints = inMessageSupport.getDsfServer().getAllBreakpoints();
            if (breakpoints != null) {
                // An empty list is not a failure: it converts to an empty reply and still returns
                // true.
                setReply(convert(breakpoints));
                return true;  
            } else {
                setFailedReply();
            }
        } else {
            setIncorrectNoOfParametersReply(params);
        } 
        
        return false;
    }
    
    /** Convert the list of breakpoint details into a text list xxx|yyyyyy
     * where xxx|yyyyyy is formatted as follows...
     * {index1,enable1,type1,temp1,locationString}|{index2,enable2,type2,temp2,locationString}...
     */
    private String convert(List<IBreakpointDetails> breakpoints)
    {
        List<String> breakpointInfo = new ArrayList<String>();
        for (IBreakpointDetails breakpoint : breakpoints ) {
            // An enabled, non-temporary breakpoint at index 2 gives "2,true," then its lowercased
            // type, ",false," and its location. Locale.US keeps the lowercasing the same under any
            // default locale, for example the Turkish one.
            breakpointInfo.add(String.format("%d,%s,%s,%s,%s", 
                breakpoint.getIndex(), String.valueOf(breakpoint.isEnabled()), breakpoint.getType().toString().toLowerCase(Locale.US),
                String.valueOf(breakpoint.isTemporary()), breakpoint.getLocation()));
        }
        // Joining puts "|" only between entries, so a single breakpoint yields just its own entry
        // with no separator.
        return String.join("|", breakpointInfo);
    }

}
