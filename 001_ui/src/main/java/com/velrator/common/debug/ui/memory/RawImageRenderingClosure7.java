package com.velrator.common.debug.ui.memory;

import org.eclipse.jface.action.Action;

class RawImageRenderingClosure7 extends Action {

    final RawImageRendering rendering;

    RawImageRenderingClosure7(RawImageRendering rendering, String text, int style) {
        super(text, style);
        this.rendering = rendering;
    }

    @Override
    public void run() {
        rendering.zoomRate = 2;
        rendering.refresh();
    }
}
