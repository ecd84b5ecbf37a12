package com.velrator.common.debug.ui.memory;

import org.eclipse.jface.action.Action;

class RawImageRenderingClosure5 extends Action {

    final RawImageRendering rendering;

    RawImageRenderingClosure5(RawImageRendering rendering, String text, int style) {
        super(text, style);
        this.rendering = rendering;
    }

    @Override
    public void run() {
        rendering.zoomRate = 0;
        rendering.refresh();
    }
}
