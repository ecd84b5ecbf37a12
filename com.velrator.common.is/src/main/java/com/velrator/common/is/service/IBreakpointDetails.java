/*
 * Read-only view of one breakpoint as listed by IServer.getAllBreakpoints.
 */
package com.velrator.common.is.service;

public interface IBreakpointDetails {
	int getIndex();
	boolean isEnabled();
	IServer.BreakpointType getType();
	boolean isTemporary();
	String getLocation();
}
