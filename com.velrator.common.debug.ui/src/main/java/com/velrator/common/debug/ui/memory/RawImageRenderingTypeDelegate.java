/*
 * Memory rendering type delegate that answers each createRendering call with a new
 * RawImageRendering built for the requested id; it holds no state of its own.
 */
package com.velrator.common.debug.ui.memory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.ui.memory.IMemoryRendering;
import org.eclipse.debug.ui.memory.IMemoryRenderingTypeDelegate;

public class RawImageRenderingTypeDelegate implements IMemoryRenderingTypeDelegate {

    public RawImageRenderingTypeDelegate() {}

    @Override
    public IMemoryRendering createRendering(String id) throws CoreException {
        return new RawImageRendering(id);
    }
}
