package com.velrator.common.debug.ui.memory;

import org.eclipse.jface.action.Action;

class RawImageRenderingClosure3 extends Action {

    final RawImageRendering rendering;

    RawImageRenderingClosure3(RawImageRendering rendering, String text) {
        super(text);
        this.rendering = rendering;
    }

    @Override
    public void run() {
        rendering.zoomOut();
    }
}
