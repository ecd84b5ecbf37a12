/*
 * Factory for the fixed point memory rendering type: each createRendering call builds a new
 * FixedPointRendering, passing it the given id.
 */
package com.velrator.common.debug.ui.memory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.ui.memory.IMemoryRendering;
import org.eclipse.debug.ui.memory.IMemoryRenderingTypeDelegate;

/**
 * Creates a fixed point rendering.
 */
public class FixedPointRenderingTypeDelegate implements
		IMemoryRenderingTypeDelegate {

	@Override
	public IMemoryRendering createRendering(String id) throws CoreException {
		return new FixedPointRendering(id);
	}

}
