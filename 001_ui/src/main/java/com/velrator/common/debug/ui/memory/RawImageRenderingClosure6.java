package com.velrator.common.debug.ui.memory;

import org.eclipse.jface.action.Action;

class RawImageRenderingClosure6 extends Action {

    final RawImageRendering rendering;

    RawImageRenderingClosure6(RawImageRendering rendering, String text, int style) {
        super(text, style);
        this.rendering = rendering;
    }

    @Override
    public void run() {
        rendering.zoomRate = 1;
        rendering.refresh();
    }
}
