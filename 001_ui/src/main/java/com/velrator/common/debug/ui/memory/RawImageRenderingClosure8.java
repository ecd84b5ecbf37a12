package com.velrator.common.debug.ui.memory;

import org.eclipse.jface.action.Action;

class RawImageRenderingClosure8 extends Action {

    final RawImageRendering rendering;

    RawImageRenderingClosure8(RawImageRendering rendering, String text, int style) {
        super(text, style);
        this.rendering = rendering;
    }

    @Override
    public void run() {
        rendering.zoomRate = 3;
        rendering.refresh();
    }
}
