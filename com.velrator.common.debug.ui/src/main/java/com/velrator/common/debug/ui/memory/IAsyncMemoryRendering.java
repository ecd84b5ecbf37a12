package com.velrator.common.debug.ui.memory;

/**
 * Interface for asynchronous memory renderers.
 */
public interface IAsyncMemoryRendering {

	/**
	 * Returns whether this asynchronous rendering has pending updates.
	 * 
	 * @return true if and only if this rendering has more data to be updated.
	 */
	public boolean hasPendingUpdates();
}
