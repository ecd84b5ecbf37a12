/*
 * Supplies an IServer and the IISMNotify callbacks.
 */
package com.velrator.common.is.service.internal;

import com.velrator.common.is.service.IServer;

public interface IInMessageSupport
{
	IServer getDsfServer();
	IISMNotify getiISMNotify();
}
