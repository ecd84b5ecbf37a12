/*
 * Renders a region of debug-target memory as a bitmap image in the memory view, with zoom, a
 * per-pixel hover tooltip and a format chooser. init picks a format from properties saved on the
 * memory block or, failing that, from project preferences; until one is found the rendering shows
 * a page with a format button instead of the image. updateImage starts a background thread that
 * reads the format's byte count from the block, decodes it into fImageData and posts refresh back
 * to the UI thread, which scales the image by the current zoom and shows it, or shows the error
 * text instead. Debug CHANGE events from the block's debug target trigger a new read, or mark the
 * rendering dirty until it becomes visible. setFormat saves a chosen format in both places and
 * reads memory again.
 */
package com.velrator.common.debug.ui.memory;

import com.velrator.common.debug.ui.CommonDebugPlugin;
import com.velrator.common.debug.ui.actions.FormatRawImageRenderingAction;
import com.velrator.common.debug.ui.images.AbstractRawImageFormat;
import com.velrator.common.debug.ui.images.IRawImageFormat;
import com.velrator.common.debug.ui.images.MonoRawImageFormat;
import com.velrator.common.debug.ui.images.RawImageMessages;
import com.velrator.common.debug.ui.utilities.VelratorMemoryUtilities;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IMemoryBlockExtension;
import org.eclipse.debug.core.model.MemoryByte;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.internal.ui.memory.IPersistableDebugElement;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.memory.AbstractMemoryRendering;
import org.eclipse.debug.ui.memory.IMemoryRenderingContainer;
import org.eclipse.debug.ui.memory.IMemoryRenderingSite;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.part.PageBook;

public class RawImageRendering extends AbstractMemoryRendering implements IAsyncMemoryRendering {
	/**
	 * Node name under which the format settings are saved in the project; the five keys below
	 * serve both as property names on the memory block and as keys inside this node.
	 */
	private static final String PREF_QUALIFIER = "com.velrator.common.debug.ui.memory.RawImageRendering";
	private static final String PREF_RENDERING_FORMAT_BY_MODEL = "com.velrator.common.debug.ui.memory.renderingFormat";
	private static final String PREF_RENDERING_WIDTH_BY_MODEL = "com.velrator.common.debug.ui.memory.renderingWidth";
	private static final String PREF_RENDERING_HEIGHT_BY_MODEL = "com.velrator.common.debug.ui.memory.renderingHeight";
	private static final String PREF_RENDERING_SCANLINE_PAD_BY_MODEL = "com.velrator.common.debug.ui.memory.renderingScanlinePad";
	private static final String PREF_RENDERING_POSITION_BY_MODEL = "com.velrator.common.debug.ui.memory.renderingPosition";
	/**
	 * Scanline padding used by the fallback mono format and when a saved property gives no
	 * padding.
	 */
	private static final int SCANLINE_PAD_DEFAULT = 4;

	/**
	 * The zoom constants are exponents of ZOOM_MANIFICATION, so the scale factors are 1, 2, 4 and
	 * 8.
	 */
	static final int ZOOM_100 = 0;
	static final int ZOOM_200 = 1;
	static final int ZOOM_400 = 2;
	static final int ZOOM_800 = 3;
	/**
	 * Upper and lower bounds for zoomRate, enforced by zoomIn and zoomOut.
	 */
	static final int MAX_SIZE = 3;
	static final int MIN_SIZE = 0;
	static final int ZOOM_MANIFICATION = 2;
	
	/**
	 * The page book switches between three pages: the scrolled image (fControl), the error label
	 * and the format button composite.
	 */
	PageBook fPageBook;
	ScrolledComposite fControl;
	Composite fFormatComposite;
	Label fImageLabel;
	Label fErrorLabel;
	
	/**
	 * Last decoded, unscaled image; null after a failed read, which makes refresh show the error
	 * page.
	 */
	ImageData fImageData;
	String fErrorMessage;
	IMenuListener fMenuListener;
	
	private static final int MOUSE_OFFSET = 10;

	/**
	 * True once a real format is known; while false, updateImage reads nothing and getControl
	 * returns the format page.
	 */
	private boolean fConfigured = false;
	/**
	 * Starts true so the first becomesVisible triggers a read.
	 */
	private boolean fDirty = true;
	
	/**
	 * Set while a background read runs; it blocks both a second read and a refresh until the
	 * result is posted back.
	 */
	private boolean fPending = false;
	
	private IRawImageFormat fFormat;
	
	private FormatRawImageRenderingAction fFormatRawImageRenderingAction;
	
	private Shell fToolTipShell;
	private MouseTrackAdapter listener;
	private IMemoryBlock fMemoryBlock;

	private MouseWheelListener wheelListener;
	private MouseListener mouseListener;
	private KeyListener keyListener;
	
	/**
	 * Exponent applied to ZOOM_MANIFICATION; refresh and the hover tooltip both use it, so
	 * changing the zoom never needs a new memory read.
	 */
	int zoomRate = ZOOM_100;
	
	/**
	 * Size of the last decoded image before zoom, taken from fImageData after each successful
	 * read.
	 */
	private int orginalHeight;
	private int orginalWidth;
	
	private Action zoomInActionItem;
	private Action zoomOutActionItem;
	private Action resetZoomActionItem;
	private Action zoom100ActionItem;
	private Action zoom200ActionItem;
	private Action zoom400ActionItem;
	private Action zoom800ActionItem;
	
	private IProject project;

	public RawImageRendering(String id) {
		super(id);
	}
	
	@Override
	public void init(IMemoryRenderingContainer container, IMemoryBlock block) {
		// The superclass must be initialised first, because getDefaultImageFormat reads the memory
		// block through getMemoryBlock.
		super.init(container, block);	
		
		project = getProject(container);
		
		fFormat = getDefaultImageFormat();
		
		// A null result means neither the memory block nor the project preferences held a complete
		// format.
		if (fFormat == null) {
			// default format
			fFormat = new MonoRawImageFormat(-1, -1, SCANLINE_PAD_DEFAULT, 0);
		}
		else {
			fConfigured = true;
		}		
	}

	/**
	 * Follows the rendering site's workbench part to its debug context, the launch and its
	 * configuration, and resolves the project from that configuration; every step expects a
	 * non-null result.
	 */
	private IProject getProject(IMemoryRenderingContainer container) {
		IMemoryRenderingSite parentMemory = container.getMemoryRenderingSite();
		IWorkbenchPartSite site = parentMemory.getSite();
		IAdaptable partDebugContext = DebugUITools.getPartDebugContext(site);
		ILaunch launch = partDebugContext.getAdapter(ILaunch.class);
		ILaunchConfiguration launchCfg = launch.getLaunchConfiguration();
		return VelratorMemoryUtilities.getProject(launchCfg);
	}

	/**
	 * Scrolled container for the image label that also listens to debug events for as long as it
	 * lives, registering in the constructor and unregistering in dispose.
	 */
	public class RawImageRenderingControl extends ScrolledComposite implements IDebugEventSetListener {
		private boolean fDisposed = false;
		
		public RawImageRenderingControl(Composite parent, int style) {
			super(parent, style);			
			DebugPlugin.getDefault().addDebugEventListener(this);		
			
			// The block is cached here because the tooltip and fetchContent use it directly as an
			// IMemoryBlockExtension.
			fMemoryBlock = getMemoryBlock();
		}

		@Override
		public void dispose() {
			// The guard keeps a repeated dispose from removing the listener twice; fDisposed also
			// stops events that are already queued.
			if (!fDisposed) {
				fDisposed = true;
				DebugPlugin.getDefault().removeDebugEventListener(this);			
			}
			super.dispose();
		}
		
		public void handleDebugEvents(DebugEvent[] events) {
			for (DebugEvent event : events) {
				handleDebugEvent(event);
			}
		}
		
		/**
		 * Debug events may arrive off the UI thread, so the work is posted to the display;
		 * disposal is checked here and again when the posted task runs, since the control may be
		 * disposed in between.
		 */
		public void handleDebugEvent(DebugEvent event) {			
			if (!fDisposed && !getControl().isDisposed() && event.getSource() != null) {
				getControl().getDisplay().asyncExec(() -> doHandleDebugEvent(event));
			}
		}		
		
		protected void doHandleDebugEvent(DebugEvent event) {		
			if (fDisposed || getControl().isDisposed() || !(event.getSource() instanceof IDebugElement)) {
				return;
			}		
			
			IDebugElement src = (IDebugElement) event.getSource();			
			// Only change events whose source shares the memory block's debug target count; other
			// kinds and other targets are ignored.
			if (event.getKind() == DebugEvent.CHANGE && src.getDebugTarget() == getMemoryBlock().getDebugTarget()) {
				if (getParent().isVisible()) {
					updateImage();
				}
				else {
					// A hidden rendering only records that it is stale; becomesVisible performs
					// the read later.
					setDirty(true);
				}
			}			
		}
	}
	
	/**
	 * Starts one background read; calls while a read is pending, or before a format is set, return
	 * at once and are not queued.
	 */
	public void updateImage() {		
		if (fPending || !fConfigured) {
			return;
		}
		
		fPending = true;
		// fetchContent resets fPending on the UI thread when it ends, whether or not the read
		// succeeded.
		Thread thread = new Thread(this::fetchContent);
		thread.start();
	}

	@Override
	public boolean hasPendingUpdates() {
		return fPending;
	}

	@Override
	public Control createControl(Composite parent) {
		// The page book is what the memory view hosts; the scrolled control, error label and
		// format composite are all pages in it.
		fPageBook = new PageBook(parent, SWT.NONE);
		fControl = new RawImageRenderingControl(fPageBook, SWT.V_SCROLL | SWT.H_SCROLL);
		
		fImageLabel = new Label(fControl, SWT.NONE);
		// The label is the scrolled content, so its size, set in refresh, decides the scroll
		// range.
		fControl.setContent(fImageLabel);
		
		// create tooltip for image label
		createToolTip();
		
		// create mouse wheel listener
		createMouseWheelEvent();
		
		// create mouse click listener
		createMouseClickEvent();
		
		//create keybroad listner
		createKeyEvent();
		
		// Error page; refresh fills its text from fErrorMessage after a failed read.
		fErrorLabel = new Label(fPageBook, SWT.NONE);					
		
		fFormatComposite = new Composite(fPageBook, SWT.NONE);
		fFormatComposite.setLayout(new GridLayout(1, false));
		
		Button formatButton = new Button(fFormatComposite, SWT.NONE);
		formatButton.setText(RawImageMessages.FormatRawImageDialog_TITLE +  "...");
		formatButton.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));		
		formatButton.addSelectionListener(new SelectionListener() {			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The action field is assigned below, after this listener is added; that works
				// because the button can only be clicked once createControl has returned.
				fFormatRawImageRenderingAction.run();
			}			
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		// The first page depends on whether init found a saved format.
		fPageBook.showPage(fConfigured ? fControl : fFormatComposite);
		
		fFormatRawImageRenderingAction = new FormatRawImageRenderingAction(this);
		
		createPopupMenu(fControl);
		createPopupMenu(fImageLabel);
		createPopupMenu(fErrorLabel);

		// Runs each time the popup menu is about to show: new zoom actions are created, set from
		// the current zoomRate by updateMenuItems, and added with the format action.
		fMenuListener = manager -> {
				zoomInActionItem = new ZoomInAction(this, RawImageMessages.RawImageRenderingPopUpMenu_ZOOMIN);
				zoomOutActionItem = new ZoomOutAction(this, RawImageMessages.RawImageRenderingPopUpMenu_ZOOMOUT);
				resetZoomActionItem = new ResetZoomAction(this, RawImageMessages.RawImageRenderingPopUpMenu_RESETZOOM);
				zoom100ActionItem = new Zoom100Action(this, RawImageMessages.RawImageRenderingPopUpMenu_ZOOM100, Action.AS_CHECK_BOX);
				zoom200ActionItem = new Zoom200Action(this, RawImageMessages.RawImageRenderingPopUpMenu_ZOOM200, Action.AS_CHECK_BOX);
				zoom400ActionItem = new Zoom400Action(this, RawImageMessages.RawImageRenderingPopUpMenu_ZOOM400, Action.AS_CHECK_BOX);
				zoom800ActionItem = new Zoom800Action(this, RawImageMessages.RawImageRenderingPopUpMenu_ZOOM800, Action.AS_CHECK_BOX);
				
				updateMenuItems();
				
				MenuManager sub = new MenuManager(RawImageMessages.RawImageRenderingPopUpMenu_ZOOMRATE);
				
				// Add new rendering menu items
				manager.add(new Separator("topMenu"));
				manager.add(fFormatRawImageRenderingAction);
				
				// Add new zooming menu items
				manager.add(new Separator("additions"));
		        manager.add(zoomInActionItem);
		        manager.add(zoomOutActionItem);
		        manager.add(resetZoomActionItem);
		        manager.add(sub);
		        sub.add(zoom100ActionItem);
		        sub.add(zoom200ActionItem);
		        sub.add(zoom400ActionItem);
		        sub.add(zoom800ActionItem);
			};		
			getPopupMenuManager().addMenuListener(fMenuListener);
			
			return fPageBook;
	}

	@Override
	public Control getControl() {
		// Before a format is configured the format page stands for the rendering; fetchContent
		// also checks disposal through this method.
		return fConfigured ? fControl : fFormatComposite;
	}

	@Override
	public void dispose() {
		// the tooltip belongs to the workbench shell, the image to no widget
		if (fToolTipShell != null) {
			fToolTipShell.dispose();
		}
		// The image is detached from the label before disposal, so the label never holds a
		// disposed image.
		if (fImageLabel != null && !fImageLabel.isDisposed() && fImageLabel.getImage() != null) {
			Image image = fImageLabel.getImage();
			fImageLabel.setImage(null);
			image.dispose();
		}
		super.dispose();
	}

	/**
	 * Saves the chosen format on the memory block and in the project so the next init finds it,
	 * then starts a new read.
	 */
	public void setFormat(IRawImageFormat format) {
		fFormat = format;
		fConfigured = true;
		setDefaultImageFormat();
		updateImage();
	}

	public IRawImageFormat getFormat() {
		return fFormat;
	}

	/**
	 * Runs on a background thread started by updateImage. The memory block must be an
	 * IMemoryBlockExtension here.
	 */
	void fetchContent() {
		ImageRenderingInputStream in = new ImageRenderingInputStream(getMemoryBlock());
		// Byte count comes from the format, so it decides how much memory is read.
		int imageSize = fFormat.getSize();
		byte[] bytes = new byte[imageSize];
		try {
			// One byte at the base address is fetched only for its endianness flags, which pick
			// the newImageData overload below.
			MemoryByte[] firstByte = ((IMemoryBlockExtension) fMemoryBlock).getBytesFromAddress(((IMemoryBlockExtension) fMemoryBlock).getBigBaseAddress(), 1);
			in.read(bytes, 0, imageSize);
			//If endianness is unknown, use pixel data as it is.
			if(firstByte[0].isEndianessKnown()) {
				fImageData = fFormat.newImageData(bytes, firstByte[0].isBigEndian());
			} else {
				fImageData = fFormat.newImageData(bytes);
			}
			
			// The unscaled size is kept so that refresh can scale from it at any zoom without
			// reading memory again.
			orginalHeight = fImageData.height;
			orginalWidth = fImageData.width;
			
			fFormat.refreshDepth();
		} 
		catch (SWTException | IOException | DebugException e) {
			// With fImageData null, refresh switches to the error page and shows this message.
			fErrorMessage = e.getMessage();
			fImageData = null;	
			
			CommonDebugPlugin.logError("Error occurred reading memory", e);
		}
		finally {			
			try {
				in.close();
			} 
			catch (IOException e) {
			}
			
			// Clearing fPending and refreshing are posted together to the UI thread, so refresh's
			// pending check passes and the image or error is shown; if the control is already
			// disposed nothing is posted.
			if (!getControl().isDisposed()) {
				getControl().getDisplay().asyncExec(() -> {
					fPending = false;
					refresh();
				});
			}
		}
	}
	
	void refresh() {
		// while memory is read, a zoom is shown once the read is done
		if (fControl.isDisposed() || fPending) {
			return;
		}
		
		if (fImageData == null) {
			fErrorLabel.setText(fErrorMessage);			
			fErrorLabel.setSize(fErrorLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT));		
			
			fPageBook.showPage(fErrorLabel);
		}
		else {
			//Scale to desired size
			int newHeight = orginalHeight * (int)Math.pow(ZOOM_MANIFICATION, zoomRate);
			int newWidth = orginalWidth * (int)Math.pow(ZOOM_MANIFICATION, zoomRate);
			// A new Image is made from the scaled copy on each refresh, and the previous one is
			// disposed right after the swap below.
			Image image = new Image(fControl.getDisplay(),fImageData.scaledTo(newWidth, newHeight));
			
			Image oldImage = fImageLabel.getImage();
			fImageLabel.setImage(image);
			if (oldImage != null && !oldImage.isDisposed()) {
				oldImage.dispose();
			}
			// Sizing the label to the image lets the scrolled composite scroll over the whole
			// scaled image.
			fImageLabel.setSize(fImageLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT));
			
			fPageBook.showPage(fControl);
		}
	}

	@Override
	public void becomesVisible() {
		super.becomesVisible();
		
		// Reads once for the first showing and after any change event that arrived while hidden.
		if (fDirty) {
			fDirty = false;			
			updateImage();
		}
	}

	private void setDirty(boolean dirty) {
		fDirty = dirty;
	}

	/**
	 * Rebuilds a format from the five properties on the memory block's persistable adapter; if any
	 * key is unsupported, a value is missing or of the wrong type, or reflection fails, it falls
	 * back to the project preferences.
	 */
	private IRawImageFormat getDefaultImageFormat() {
		IPersistableDebugElement elmt = getMemoryBlock().getAdapter(IPersistableDebugElement.class);
		IRawImageFormat imageFormatDefault = null;
		
		if (elmt != null && elmt.supportsProperty(this, PREF_RENDERING_FORMAT_BY_MODEL) && elmt.supportsProperty(this, PREF_RENDERING_WIDTH_BY_MODEL)
				&& elmt.supportsProperty(this, PREF_RENDERING_HEIGHT_BY_MODEL) && elmt.supportsProperty(this, PREF_RENDERING_SCANLINE_PAD_BY_MODEL)
				&& elmt.supportsProperty(this, PREF_RENDERING_POSITION_BY_MODEL)) {
			try {
				Object format = elmt.getProperty(this, PREF_RENDERING_FORMAT_BY_MODEL);
				Object width = elmt.getProperty(this, PREF_RENDERING_WIDTH_BY_MODEL);
				Object height = elmt.getProperty(this, PREF_RENDERING_HEIGHT_BY_MODEL);
				Object scanlinePad = elmt.getProperty(this, PREF_RENDERING_SCANLINE_PAD_BY_MODEL);
				Object renderingPosition = elmt.getProperty(this, PREF_RENDERING_POSITION_BY_MODEL);
				
				if (scanlinePad == null) {					
					// Padding is the one value allowed to be missing here; it falls back to the
					// default of 4.
					scanlinePad = SCANLINE_PAD_DEFAULT;
				}
				
				if (format != null && height != null && width != null && renderingPosition != null &&
					format instanceof String && height instanceof Integer && width instanceof Integer && scanlinePad instanceof Integer && renderingPosition instanceof Integer) {
					
					// The saved class name is loaded and constructed through a constructor of four
					// int parameters, passed width, height, padding and position in that order.
					imageFormatDefault = (IRawImageFormat) Class.forName((String) format)
							.getDeclaredConstructor(Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE).newInstance(width, height, scanlinePad, renderingPosition);
				}
			}
			catch (CoreException | InstantiationException | IllegalAccessException
					| IllegalArgumentException | InvocationTargetException
					| NoSuchMethodException | SecurityException
					| ClassNotFoundException ex) {
				// The failure is only logged; imageFormatDefault stays null and the project
				// preferences are tried next.
				CommonDebugPlugin.logError(ex.getMessage(), ex);
			}
		}
		
		if (imageFormatDefault == null) {
			imageFormatDefault = getDefaultImageFormatInProject();
		}
		
		return imageFormatDefault;
	}
	
	/**
	 * Reads the same five keys as strings from the project preference node; an empty format,
	 * width, height or position returns null, which leaves the rendering unconfigured.
	 */
	private IRawImageFormat getDefaultImageFormatInProject() {
		String format = VelratorMemoryUtilities.getValueFromNode(project, PREF_QUALIFIER, PREF_RENDERING_FORMAT_BY_MODEL);
		String width = VelratorMemoryUtilities.getValueFromNode(project, PREF_QUALIFIER, PREF_RENDERING_WIDTH_BY_MODEL);
		String height = VelratorMemoryUtilities.getValueFromNode(project, PREF_QUALIFIER, PREF_RENDERING_HEIGHT_BY_MODEL);
		String scanlinePad = VelratorMemoryUtilities.getValueFromNode(project, PREF_QUALIFIER, PREF_RENDERING_SCANLINE_PAD_BY_MODEL);
		String renderingPosition = VelratorMemoryUtilities.getValueFromNode(project, PREF_QUALIFIER, PREF_RENDERING_POSITION_BY_MODEL);		
		if (format.isEmpty() || height.isEmpty() || width.isEmpty() || renderingPosition.isEmpty()) {
			return null;
		}
		
		try {
			int parseIntWidth = Integer.parseInt(width);
			int parseIntHeight = Integer.parseInt(height);
			int parseIntScanlinePad = Integer.parseInt(scanlinePad);
			int parseIntPosition = Integer.parseInt(renderingPosition);
			// Built the same way as from block properties: class by name, four int constructor
			// arguments in width, height, padding, position order.
			return (IRawImageFormat) Class.forName(format)
					.getDeclaredConstructor(Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE).newInstance(parseIntWidth, parseIntHeight, parseIntScanlinePad, parseIntPosition);
		} catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException
				| ClassNotFoundException ex) {
			CommonDebugPlugin.logError(ex.getMessage(), ex);
			return null;
		}
		
	}

	/**
	 * Writes the current format under the same keys that getDefaultImageFormat reads, first on the
	 * memory block if its adapter supports all five, then always in the project.
	 */
	private void setDefaultImageFormat() {
		IPersistableDebugElement elmt = getMemoryBlock().getAdapter(IPersistableDebugElement.class);
		
		if (elmt != null && elmt.supportsProperty(this, PREF_RENDERING_FORMAT_BY_MODEL) && elmt.supportsProperty(this, PREF_RENDERING_WIDTH_BY_MODEL)
				&& elmt.supportsProperty(this, PREF_RENDERING_HEIGHT_BY_MODEL) && elmt.supportsProperty(this, PREF_RENDERING_SCANLINE_PAD_BY_MODEL)
				&& elmt.supportsProperty(this, PREF_RENDERING_POSITION_BY_MODEL)) {
			try {
				elmt.setProperty(this, PREF_RENDERING_FORMAT_BY_MODEL, fFormat.getClass().getName());
				elmt.setProperty(this, PREF_RENDERING_WIDTH_BY_MODEL, new Integer(fFormat.getWidth()));
				elmt.setProperty(this, PREF_RENDERING_HEIGHT_BY_MODEL, new Integer(fFormat.getHeight()));
				elmt.setProperty(this, PREF_RENDERING_SCANLINE_PAD_BY_MODEL, new Integer(fFormat.getScanlinePad()));
				elmt.setProperty(this, PREF_RENDERING_POSITION_BY_MODEL, new Integer(fFormat.getPosition()));
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}		
		
		setDefaultImageFormatInProject();
	}
	
	private void setDefaultImageFormatInProject() {
		// The main node is created before the values are saved into it.
		VelratorMemoryUtilities.createMainNode(project, PREF_QUALIFIER);
		VelratorMemoryUtilities.saveDefaultValueNode(project, PREF_QUALIFIER, PREF_RENDERING_FORMAT_BY_MODEL, fFormat.getClass().getName());
		VelratorMemoryUtilities.saveDefaultValueNode(project, PREF_QUALIFIER, PREF_RENDERING_WIDTH_BY_MODEL, String.valueOf(fFormat.getWidth()));
		VelratorMemoryUtilities.saveDefaultValueNode(project, PREF_QUALIFIER, PREF_RENDERING_HEIGHT_BY_MODEL, String.valueOf(fFormat.getHeight()));
		VelratorMemoryUtilities.saveDefaultValueNode(project, PREF_QUALIFIER, PREF_RENDERING_SCANLINE_PAD_BY_MODEL, String.valueOf(fFormat.getScanlinePad()));
		VelratorMemoryUtilities.saveDefaultValueNode(project, PREF_QUALIFIER, PREF_RENDERING_POSITION_BY_MODEL, String.valueOf(fFormat.getPosition()));
	}
	
	protected Control createToolTipControl(Composite composite) {	
		Label toolTipLabel = new Label(composite, SWT.NONE);	
		
		toolTipLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER));
		
		return toolTipLabel;
	}
	
	protected void toolTipAboutToShow(Control toolTipControl, int x, int y, int pixelData, long baseAddress) {		
		if (toolTipControl instanceof Label) {
			// Coordinates are printed in hex, followed by the format's text for the pixel value
			// and for its address computed from the block base.
			String str = String.format("[X: 0x%X, Y: 0x%X] [%s] [%s]", x, y, fFormat.getPixelDetail(pixelData), fFormat.getPixelAddress(baseAddress, x, y));
			if (str != null) {								
				((Label) toolTipControl).setText(str);
			}
		}
	}
	
	/**
	 * Places the tooltip 10 pixels right of and below the cursor, pulls it back inside the monitor
	 * holding the cursor, and if both pulls left it up-left of the cursor, moves it fully above
	 * and left. Example: monitor 1920 by 1080 at 0,0, tooltip 200 by 30, cursor at 1850,1070 gives
	 * 1860,1080, clamped to 1720,1050, then flipped to 1650,1040.
	 */
	public Point getTooltipPosition(Shell tooltip, 
			Point mousePosition) {
		
		Point tooltipPosition = new Point(0, 0);
		
		tooltipPosition.x = mousePosition.x + MOUSE_OFFSET;
		tooltipPosition.y = mousePosition.y + MOUSE_OFFSET;
		
		for (Monitor screen : tooltip.getDisplay().getMonitors()) {
			int minX = screen.getBounds().x;
			int maxX = minX + screen.getBounds().width;
			int minY = screen.getBounds().y;
			int maxY = minY + screen.getBounds().height;
			// The bounds test is strict, so a cursor on a monitor's outer edge matches no monitor
			// and the offset position is kept unclamped.
			if (mousePosition.x > minX && mousePosition.x < maxX && mousePosition.y > minY && mousePosition.y < maxY) {
				if (tooltipPosition.x + tooltip.getBounds().width > maxX) {
					tooltipPosition.x = maxX - tooltip.getBounds().width;
				}
				if (tooltipPosition.y + tooltip.getBounds().height > maxY) {
					tooltipPosition.y = maxY - tooltip.getBounds().height;
				}
				break;
			}
		}
		
		if (tooltipPosition.x < mousePosition.x && tooltipPosition.y < mousePosition.y) {
			tooltipPosition.x = mousePosition.x - tooltip.getBounds().width;
			tooltipPosition.y = mousePosition.y - tooltip.getBounds().height;
		}
		
		return tooltipPosition;
	}
	
	private void createToolTip() {
		// The tooltip is its own on-top shell parented to the workbench shell, shown and moved by
		// hand from the mouse track events.
		fToolTipShell = new Shell(DebugUIPlugin.getShell(), SWT.ON_TOP | SWT.RESIZE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginWidth = 2;
		gridLayout.marginHeight = 0;
		fToolTipShell.setLayout(gridLayout);
		
		final Control toolTipControl = createToolTipControl(fToolTipShell);
				
		// Without a tooltip control no hover listener is added to the image label.
		if (toolTipControl == null) {
			fToolTipShell.dispose();
			return;
		}
		
		listener = new MouseTrackAdapter() {
			     @Override
			     public void mouseExit(MouseEvent e) {
			          if (!fToolTipShell.isDisposed()) {
						fToolTipShell.setVisible(false);
					}
			     }
	
			     @Override
			     public void mouseHover(MouseEvent e) {				    	
			          int zoomRatio = (int)Math.pow(ZOOM_MANIFICATION, zoomRate);
			          
			          // Mouse coordinates are in scaled pixels, so they are divided by the zoom
			          // factor; at ZOOM_400 the point 13,9 maps to image pixel 3,2.
			          int x = e.x / zoomRatio;
			          int y = e.y / zoomRatio;
			          
			          // position 1: rows are stored bottom-up
			          if (fFormat.getPosition() == AbstractRawImageFormat.START_POSITION_BOTTOM) {
			        	  // Example: with a height of 48, row 2 on screen becomes row 45 in
			        	  // memory.
			        	  y = fFormat.getHeight() - 1 - y;
			          }
			          
			          long baseAddress;
			          try {
						// The base address is needed for the address text; if it can't be read,
						// the hover is dropped after logging.
						baseAddress = ((IMemoryBlockExtension)fMemoryBlock).getBigBaseAddress().longValue();
					} catch (DebugException e1) {
						CommonDebugPlugin.logError(null, e1);
						return;
					}
			          
			          int pixelData = fFormat.getPixelData(fImageData, x, y);
			          toolTipAboutToShow(toolTipControl, x, y, pixelData, baseAddress);

			          // Placement uses the cursor's screen position, not the event's
			          // label-relative coordinates.
			          Point mousePosition = Display.getCurrent().getCursorLocation();
			          Point tipPosition = getTooltipPosition(fToolTipShell, mousePosition);

			          fToolTipShell.setLocation(tipPosition);
			          // Packing after the move sizes the shell to the new text before it is shown.
			          fToolTipShell.pack();
			          fToolTipShell.setVisible(true);
			     }
		};
	 
	    fImageLabel.addMouseTrackListener(listener);
	}
	
	// update menu items state
	private void updateMenuItems() {
		
		switch(zoomRate) 
		{
			case ZOOM_100:
				zoomInActionItem.setEnabled(true);
				zoomOutActionItem.setEnabled(false);
				resetZoomActionItem.setEnabled(false);
				zoom100ActionItem.setChecked(true);
				zoom200ActionItem.setChecked(false);
				zoom400ActionItem.setChecked(false);
				zoom800ActionItem.setChecked(false);
				break;
			case ZOOM_200:
				zoomInActionItem.setEnabled(true);
				zoomOutActionItem.setEnabled(true);
				resetZoomActionItem.setEnabled(true);
				zoom100ActionItem.setChecked(false);
				zoom200ActionItem.setChecked(true);
				zoom400ActionItem.setChecked(false);
				zoom800ActionItem.setChecked(false);
				break;
			case ZOOM_400:
				zoomInActionItem.setEnabled(true);
				zoomOutActionItem.setEnabled(true);
				resetZoomActionItem.setEnabled(true);
				zoom100ActionItem.setChecked(false);
				zoom200ActionItem.setChecked(false);
				zoom400ActionItem.setChecked(true);
				zoom800ActionItem.setChecked(false);
				break;
			case ZOOM_800:
				zoomInActionItem.setEnabled(false);
				zoomOutActionItem.setEnabled(true);
				resetZoomActionItem.setEnabled(true);
				zoom100ActionItem.setChecked(false);
				zoom200ActionItem.setChecked(false);
				zoom400ActionItem.setChecked(false);
				zoom800ActionItem.setChecked(true);
				break;
		}
	}
	
	private void createMouseWheelEvent() {
		
		wheelListener = e -> {
			// Exact equality means the wheel zooms only with Ctrl alone held; a count of zero also
			// zooms out.
			if(e.stateMask == SWT.CTRL) {
				if(e.count > 0)
				{
					zoomIn();
				}
				else
				{
					zoomOut();
				}
			}
		};
		
		fControl.addMouseWheelListener(wheelListener);
	}
	
	private void createMouseClickEvent() {
		mouseListener = new MouseListener() {
			
			@Override
			public void mouseUp(MouseEvent e) {				
			}
			
			@Override
			public void mouseDown(MouseEvent e) {
				// Focus moves to the scrolled control on any click because the arrow-key zoom
				// listener is on that control.
				fControl.setFocus();				
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {				
				//do nothing
			}
		};
		
		fControl.addMouseListener(mouseListener);
		fImageLabel.addMouseListener(mouseListener);
	}
	
	private void createKeyEvent() {
		keyListener = new KeyListener() {
			
			@Override
			public void keyReleased(KeyEvent e) {
				//do nothing
			}
			
			@Override
			public void keyPressed(KeyEvent e) {
				//zoom in or zoom out when arrow up or arrow down is pressed
				switch(e.keyCode)
				{
					case SWT.ARROW_UP:
					{
						zoomIn();
						break;
					}
					case SWT.ARROW_DOWN:
					{
						zoomOut();
						break;
					}
					default:
						//do nothing
				}
			}
		};
		
		fControl.addKeyListener(keyListener);
	}
	
	//Zoomin
	final void zoomIn()
	{
		// Zooming stops at the bounds without error; refresh rescales the cached image and does
		// nothing while a read is pending.
		if(zoomRate < MAX_SIZE)
		{
			zoomRate++;
			refresh();
		}
	}
		
	//Zoomout
	final void zoomOut()
	{
		if(zoomRate > MIN_SIZE)
		{
			zoomRate--;
			refresh();
		}
	}
	
	//Reset Zoom
	final void resetZoom()
	{
		// Goes straight to 100 percent from any level and refreshes even if already there.
		zoomRate = ZOOM_100;
		refresh();
	}

	/**
	 * The zoom actions hold the rendering and forward to it; they are recreated each time the
	 * popup menu opens.
	 */
	private static class ZoomInAction extends Action {

		final RawImageRendering rendering;

		ZoomInAction(RawImageRendering rendering, String text) {
			super(text);
			this.rendering = rendering;
		}

		@Override
		public void run() {
			rendering.zoomIn();
		}
	}

	private static class ZoomOutAction extends Action {

		final RawImageRendering rendering;

		ZoomOutAction(RawImageRendering rendering, String text) {
			super(text);
			this.rendering = rendering;
		}

		@Override
		public void run() {
			rendering.zoomOut();
		}
	}

	private static class ResetZoomAction extends Action {

		final RawImageRendering rendering;

		ResetZoomAction(RawImageRendering rendering, String text) {
			super(text);
			this.rendering = rendering;
		}

		@Override
		public void run() {
			rendering.resetZoom();
		}
	}

	private static class Zoom100Action extends Action {

		final RawImageRendering rendering;

		Zoom100Action(RawImageRendering rendering, String text, int style) {
			super(text, style);
			this.rendering = rendering;
		}

		@Override
		public void run() {
			// Setting zoomRate directly skips the bounds check, which the four fixed constants
			// never need.
			rendering.zoomRate = ZOOM_100;
			rendering.refresh();
		}
	}

	private static class Zoom200Action extends Action {

		final RawImageRendering rendering;

		Zoom200Action(RawImageRendering rendering, String text, int style) {
			super(text, style);
			this.rendering = rendering;
		}

		@Override
		public void run() {
			rendering.zoomRate = ZOOM_200;
			rendering.refresh();
		}
	}

	private static class Zoom400Action extends Action {

		final RawImageRendering rendering;

		Zoom400Action(RawImageRendering rendering, String text, int style) {
			super(text, style);
			this.rendering = rendering;
		}

		@Override
		public void run() {
			rendering.zoomRate = ZOOM_400;
			rendering.refresh();
		}
	}

	private static class Zoom800Action extends Action {

		final RawImageRendering rendering;

		Zoom800Action(RawImageRendering rendering, String text, int style) {
			super(text, style);
			this.rendering = rendering;
		}

		@Override
		public void run() {
			rendering.zoomRate = ZOOM_800;
			rendering.refresh();
		}
	}
}
