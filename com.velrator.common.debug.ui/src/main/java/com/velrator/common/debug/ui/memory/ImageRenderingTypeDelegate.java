/*
 * Memory rendering type delegate that answers each createRendering call with a new ImageRendering
 * built for the given id; it holds no state.
 */
package com.velrator.common.debug.ui.memory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.ui.memory.IMemoryRendering;
import org.eclipse.debug.ui.memory.IMemoryRenderingTypeDelegate;

public class ImageRenderingTypeDelegate implements IMemoryRenderingTypeDelegate {

	public ImageRenderingTypeDelegate() {
	}

	public IMemoryRendering createRendering(String id) throws CoreException {
		return new ImageRendering(id);
	}

}
