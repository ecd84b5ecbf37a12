package com.velrator.common.debug.ui.memory;

import org.eclipse.jface.action.Action;

class RawImageRenderingClosure4 extends Action {

    final RawImageRendering rendering;

    RawImageRenderingClosure4(RawImageRendering rendering, String text) {
        super(text);
        this.rendering = rendering;
    }

    @Override
    public void run() {
        rendering.resetZoom();
    }
}
