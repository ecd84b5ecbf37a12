/*
 * Memory view action that refreshes every rendering in the view. init keeps the view only if it is
 * a memory rendering site, and run walks each container's renderings. Table renderings are
 * refreshed directly. Any rendering whose control handles debug events also receives a change
 * event for its memory block. The two checks are independent, so one rendering can receive both.
 */
package com.velrator.common.debug.ui.actions;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.internal.ui.memory.provisional.AbstractAsyncTableRendering;
import org.eclipse.debug.ui.memory.IMemoryRendering;
import org.eclipse.debug.ui.memory.IMemoryRenderingContainer;
import org.eclipse.debug.ui.memory.IMemoryRenderingSite;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Refresh the memory view.  It refreshes the memory renderings
 * that are instances of <code>AbstractAsyncTableRendering</code> and
 * sends a change event to renderings whose control listens for debug events.
 *
 */
public class RefreshMemoryAction implements IViewActionDelegate{

	private IMemoryRenderingSite fView;
	
	/**
	 * Being static, this needs only a rendering site, not an initialized action instance.
	 */
	public static void refreshAsyncTableRenderings(IMemoryRenderingSite view)
	{
        IMemoryRenderingContainer[] containers = view.getMemoryRenderingContainers();
        for (IMemoryRenderingContainer container : containers)
        {
            IMemoryRendering[] renderings = container.getRenderings();
            for (IMemoryRendering rendering : renderings)
            {
                if (rendering instanceof AbstractAsyncTableRendering)
                {
                    AbstractAsyncTableRendering asyncRendering = (AbstractAsyncTableRendering) rendering;
                    asyncRendering.refresh();
                }
                
                // The event's source is the rendering's memory block and its kind is CHANGE, so
                // the listener sees it as new content for that block.
                if (rendering.getControl() instanceof IDebugEventSetListener)
                {
                	IDebugEventSetListener listener = (IDebugEventSetListener) rendering.getControl();
                    // send data changed event to rendering
                    listener.handleDebugEvents(new DebugEvent[] { new DebugEvent(rendering.getMemoryBlock(), DebugEvent.CHANGE) });
                }
            }
        }
        
 
	}
	
	public void run(IAction action) {
		// fView stays null when init received a view that is not a rendering site, and then the
		// action does nothing.
		if (fView != null)
			refreshAsyncTableRenderings(fView);
	}

	public void selectionChanged(IAction action, ISelection selection) {
		
	}

	public void init(IViewPart view) {
		if (view instanceof IMemoryRenderingSite)
		{
			fView = (IMemoryRenderingSite)view;
		}
	}
}
