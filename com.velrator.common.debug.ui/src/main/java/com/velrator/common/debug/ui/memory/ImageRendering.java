/*
 * Shows a memory block decoded as an image inside a scrollable label, with zoom, a pixel tooltip
 * and a context menu. updateImage starts a background thread that reads the block through
 * ImageRenderingInputStream and decodes it with the SWT image loader, leaving the result in fImage
 * or fErrorMessage. refresh then runs on the UI thread to scale and show that result. The inner
 * control listens for debug CHANGE events from the block's target and either reloads at once or,
 * when hidden, sets fDirty so becomesVisible reloads. The zoom level is kept in zoomRate; the
 * menu, Ctrl+wheel and arrow keys change it, and each change ends in refresh.
 */
package com.velrator.common.debug.ui.memory;

import com.velrator.common.debug.ui.CommonDebugPlugin;
import com.velrator.common.debug.ui.images.ImageMessages;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.internal.ui.memory.IPersistableDebugElement;
import org.eclipse.debug.ui.memory.AbstractMemoryRendering;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.image.FileFormat;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * hasPendingUpdates reports fPending, which is true from updateImage until the fetch result is
 * posted back to the UI thread.
 */
public class ImageRendering extends AbstractMemoryRendering implements IAsyncMemoryRendering {
	private static final String IMAGE_RENDERING_PROP_NAME = "com.velrator.cdt.debug.memory.image";

	/**
	 * Zoom levels are exponents of scale: the shown size is the decoded size times 2 to the
	 * zoomRate, so ZOOM_800 (3) gives 8 times.
	 */
	static final int ZOOM_100 = 0;
	static final int ZOOM_200 = 1;
	static final int ZOOM_400 = 2;
	static final int ZOOM_800 = 3;
	/**
	 * INIT_SIZE, MIN_SIZE and MAX_SIZE bound zoomRate to 0 through 3 in resetZoom, zoomOut and
	 * zoomIn.
	 */
	static final int INIT_SIZE = 0;
	static final int MAX_SIZE = 3;
	static final int MIN_SIZE = 0;

	ScrolledComposite fControl;
	Label fImageLabel;
	Image fImage;
	String fErrorMessage;
	/**
	 * Starts true, so the first becomesVisible loads the image.
	 */
	boolean fDirty = true;
	/**
	 * Set while a fetch thread runs; it blocks a second fetch and makes refresh return early until
	 * the thread's result is posted back.
	 */
	boolean fPending = false;
	private Shell fToolTipShell;
	private MouseTrackAdapter listener;
	private MouseWheelListener wheelListener;
	private SelectionListener selectionListener;
	private KeyListener keyListener;
	/* pop up menu items */
	private MenuItem zoomInMenuItem;
	private MenuItem zoomOutMenuItem;
	private MenuItem resetZoomMenuItem;
	private Menu menu;
	private int zoomRate;
	/**
	 * Base of the zoom power; with zoomRate 2 the size factor is 2 to the 2, that is 4.
	 */
	private int scale = 2;
	/**
	 * Dimensions of the image as decoded, kept so each zoom is computed from them rather than from
	 * an already scaled size.
	 */
	private int orginalHeight;
	private int orginalWidth;
	private MenuItem zoomRateMenuItem;
	private MenuItem zoom100MenuItem;
	private MenuItem zoom200MenuItem;
	private MenuItem zoom400MenuItem;
	private MenuItem zoom800MenuItem;

	public ImageRendering(String renderingId) {
		super(renderingId);
	}

	public class ImageRenderingControl extends ScrolledComposite implements IDebugEventSetListener {
		private boolean fDisposed = false;

		public ImageRenderingControl(Composite parent, int style) {
			super(parent, style);
			// The listener stays registered for the life of the control; dispose removes it, and
			// fDisposed keeps a repeated dispose from removing it twice.
			DebugPlugin.getDefault().addDebugEventListener(this);
		}

		@Override
		public void dispose() {
			if (!fDisposed) {
				fDisposed = true;
				DebugPlugin.getDefault().removeDebugEventListener(this);
			}
			super.dispose();
		}

		@Override
		public void handleDebugEvents(DebugEvent[] events) {
			for (DebugEvent event : events) {
				handleDebugEvent(event);
			}
		}

		public void handleDebugEvent(DebugEvent event) {
			// Debug events can arrive off the UI thread, so the work is posted to the display;
			// these checks avoid posting anything for a disposed control.
			if (fDisposed || getControl().isDisposed() || event.getSource() == null) {
				return;
			}
			getControl().getDisplay().asyncExec(() -> doHandleDebugEvent(event));
		}

		protected void doHandleDebugEvent(DebugEvent event) {
			// Checked again because the control may be disposed between posting and running.
			if (fDisposed || getControl().isDisposed() || !(event.getSource() instanceof IDebugElement)) {
				return;
			}
			IDebugElement src = (IDebugElement) event.getSource();
			// Only change events from the same debug target as this rendering's memory block
			// count; a hidden rendering is only marked dirty and reloads in becomesVisible.
			if (event.getKind() == DebugEvent.CHANGE && src.getDebugTarget() == getMemoryBlock().getDebugTarget()) {
				if (isVisible()) {
					updateImage();
				} else {
					setDirty(true);
				}
			}
		}
	}

	/**
	 * Initiates an image update.
	 */
	public void updateImage() {
		// At most one fetch thread runs at a time; a request that arrives during a fetch is
		// dropped rather than queued.
		if (fPending) {
			return;
		}
		fPending = true;
		new Thread(this::fetchContent).start();
	}
	/**
	 * Creates the default persistence for this rendering on the memory block.
	 */
	private void createDefaultPersistanceForRendering() {

		// Without a persistable adapter on the block there is nothing to set up, so it returns
		// quietly; a CoreException is only logged.
		IPersistableDebugElement persistableDebugElement = getMemoryBlock().getAdapter(IPersistableDebugElement.class);
		if (persistableDebugElement == null)
			return;

		try {
			persistableDebugElement.getProperty(this, IMAGE_RENDERING_PROP_NAME);
		} catch (CoreException e) {
			CommonDebugPlugin.logError("Unable to create persistence rendering", e); //$NON-NLS-1$
		}
	}

	public boolean hasPendingUpdates() {
		return fPending;
	}

	public Control createControl(Composite parent) {
		parent.setLayout(new FillLayout());
		fControl = new ImageRenderingControl(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		fImageLabel = new Label(fControl, SWT.NONE);
		fControl.setContent(fImageLabel);
		// Order matters: createPopUpMenuEvent must run before createMenuItems, which attaches the
		// selectionListener it builds, and the tooltip, wheel and key listeners need fImageLabel
		// and fControl made first.
		createToolTip();
		createPopUpMenuEvent();
		createMouseWheelEvent();
		createKeyEvent();
		createMenuItems();
		createDefaultPersistanceForRendering();
		return fControl;
	}

	@Override
	public Control getControl() {
		return fControl;
	}

	@Override
	public void dispose() {
		// the tooltip belongs to the workbench shell, the image to no widget
		if (fToolTipShell != null) {
			fToolTipShell.dispose();
		}
		// The image is detached from the label before it is disposed, so the label never holds a
		// disposed image.
		if (fImageLabel != null && !fImageLabel.isDisposed() && fImageLabel.getImage() != null) {
			Image image = fImageLabel.getImage();
			fImageLabel.setImage(null);
			image.dispose();
		}
		if (fImage != null) {
			fImage.dispose();
		}
		super.dispose();
	}

	void fetchContent() {
		ImageRenderingInputStream stream = new ImageRenderingInputStream(getMemoryBlock());
		try {
			ImageLoader imageLoader = new ImageLoader();
			// The memory is read here, on the background thread, through the stream; only the
			// first decoded frame is used.
			ImageData[] imageData = FileFormat.load(stream, imageLoader);

			if (imageData.length > 0) {
				fImage = new Image(fControl.getDisplay(), imageData[0]);
				// These dimensions feed the zoom arithmetic in refresh.
				orginalHeight = fImage.getImageData().height;
				orginalWidth = fImage.getImageData().width;
			} else {
				fErrorMessage = "Invalid image format";
				fImage = null;
			}
		} catch (SWTException e) {
			// A decode failure leaves the SWT message to be shown as label text in refresh.
			fErrorMessage = e.getMessage();
			fImage = null;
		} finally {
			try {
				// A failure to close is ignored; the decode result stands either way.
				stream.close();
			} catch (IOException e) {
			}
		}
		if (!getControl().isDisposed()) {
			// The flag is cleared and the result shown on the UI thread, so refresh sees fPending
			// false only after fImage or fErrorMessage is set.
			getControl().getDisplay().asyncExec(() -> {
				fPending = false;
				refresh();
			});
		}
	}

	/**
	 * Refreshes the image, clears working/error messages.
	 */
	void refresh() {
		// while memory is read, a zoom is shown once the read is done
		if (fControl.isDisposed() || fPending) {
			return;
		}
		if (fImage == null) {
			// With no image, any image still shown is removed and disposed, and the error message
			// is shown instead.
			Image oldImage = fImageLabel.getImage();
			if (oldImage != null) {
				fImageLabel.setImage(null);
				oldImage.dispose();
			}
			fImageLabel.setText(fErrorMessage);
		} else {
			// Example: a 64 by 32 image at ZOOM_200 (zoomRate 1) becomes 128 by 64; at ZOOM_100, 2
			// to the 0 is 1, so it stays 64 by 32.
			int newHeight = orginalHeight * (int) Math.pow(this.scale, this.zoomRate);
			int newWidth = orginalWidth * (int) Math.pow(this.scale, this.zoomRate);
			// the image read from memory, or the one shown, is scaled; both are disposed once the new one is shown
			Image image = fImage;
			Image oldImage = fImageLabel.getImage();
			// The scaled copy replaces fImage, so the hover tooltip reads pixels from the image as
			// shown.
			fImage = new Image(fControl.getDisplay(), fImage.getImageData().scaledTo(newWidth, newHeight));
			fImageLabel.setImage(fImage);
			image.dispose();
			// After the first refresh the label's image is the previous fImage, already disposed
			// just above, which is why isDisposed is checked.
			if (oldImage != null && !oldImage.isDisposed()) {
				oldImage.dispose();
			}
		}
		// Sizing the label to its preferred size lets the scrolled composite give a zoomed image
		// scroll bars.
		fImageLabel.setSize(fImageLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		// Menu enablement and checks are reset from zoomRate each time, which also undoes a check
		// that a CHECK item toggled by itself.
		updateMenuItems();
	}

	/**
	 * If an update was made when viewer was hidden, update again.
	 */
	@Override
	public void becomesVisible() {
		super.becomesVisible();
		// A reload happens only on the first show or when a change was missed while hidden.
		if (fDirty) {
			fDirty = false;
			updateImage();
		}
	}

	private void setDirty(boolean dirty) {
		fDirty = dirty;
	}

	/**
	 * Returns a Control that will be used as tooltip provider for the specified parent composite. Subclasses may overwrite
	 * this method if they want to use a different control as tooltip provider. This implementation provides a Label
	 * control.
	 *
	 * @param composite The parent composite of the tooltip provider.
	 * @return The tooltip provider control.
	 */
	protected Control createToolTipControl(Composite composite) {
		Control toolTipLabel = new Label(composite, SWT.NONE);
		toolTipLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER | GridData.FILL_HORIZONTAL));
		return toolTipLabel;
	}

	/**
	 * Sets the information about the pixel data the pointer is pointing to. pixel data includes the coordinate and the
	 * pixel value.
	 */
	protected void toolTipAboutToShow(Control toolTipControl, int x, int y, int pixelData) {
		if (toolTipControl instanceof Label) {
			// Coordinates and pixel value are shown in hex: for x 26, y 3 and pixel 255 the text
			// is (X: 0x1A, Y: 0x3, Data: 0xFF).
			String text = "(X: " + String.format("0x%X", x) + ", Y: " + String.format("0x%X", y) +
					", Data: " + String.format("0x%X", pixelData) + ")";
			if (text != null) {
				((Label) toolTipControl).setText(text);
			}
		}
	}

	/**
	 * Creates a tooltip.
	 */
	private void createToolTip() {
		// The tooltip shell is a child of the workbench shell, not of this control, so dispose
		// releases it explicitly.
		fToolTipShell = new Shell(DebugUIPlugin.getShell(), SWT.ON_TOP | SWT.RESIZE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginWidth = 2;
		gridLayout.marginHeight = 0;
		fToolTipShell.setLayout(gridLayout);

		final Control toolTipControl = createToolTipControl(fToolTipShell);
		// A subclass that returns null from createToolTipControl turns the tooltip off: the shell
		// is disposed and no hover listener is added.
		if (toolTipControl == null) {
			fToolTipShell.dispose();
			return;
		}

		listener = new MouseTrackAdapter() {
			public void mouseExit(MouseEvent e) {
				if (!fToolTipShell.isDisposed())
					fToolTipShell.setVisible(false);
			}

			public void mouseHover(MouseEvent e) {
				Point hoverPoint = new Point(0, 0);
				Control control = null;
				if (e.widget instanceof Control) {
					control = (Control) e.widget;
				}
				if (control == null) {
					return;
				}
				// no image is shown when only an error message is displayed
				if (fImage == null) {
					return;
				}
				// The label origin in display coordinates plus the cursor offset places the shell
				// at the pointer, one pixel below it.
				hoverPoint = control.toDisplay(hoverPoint);
				// The pixel is read from fImage, the image as currently scaled, at the pointer's
				// position in the label.
				int pixelData = fImage.getImageData().getPixel(e.x, e.y);
				toolTipAboutToShow(toolTipControl, e.x, e.y, pixelData);
				Rectangle shellBounds = fToolTipShell.getBounds();
				shellBounds.x = hoverPoint.x + e.x;
				shellBounds.y = hoverPoint.y + e.y + 1;
				fToolTipShell.setBounds(shellBounds);
				fToolTipShell.pack();
				fToolTipShell.setVisible(true);
			}
		};
		fImageLabel.addMouseTrackListener(listener);
	}
	/**
	 * Creates all the menu items including all the sub menu items.
	 */
	private void createMenuItems(){
		this.menu = new Menu(fImageLabel);
		this.fImageLabel.setMenu(menu);

		new MenuItem(menu, SWT.SEPARATOR);
		this.zoomInMenuItem = new MenuItem(menu, SWT.PUSH);
		this.zoomInMenuItem.setText(ImageMessages.ImageRenderingPopUpMenu_ZOOMIN);
		// All items share one selectionListener, which tells them apart by text, so
		// createPopUpMenuEvent must have run first.
		this.zoomInMenuItem.addSelectionListener(this.selectionListener);

		this.zoomOutMenuItem = new MenuItem(menu, SWT.PUSH);
		this.zoomOutMenuItem.setText(ImageMessages.ImageRenderingPopUpMenu_ZOOMOUT);
		this.zoomOutMenuItem.addSelectionListener(this.selectionListener);

		this.resetZoomMenuItem = new MenuItem(menu, SWT.PUSH);
		this.resetZoomMenuItem.setText(ImageMessages.ImageRenderingPopUpMenu_RESETZOOM);
		this.resetZoomMenuItem.addSelectionListener(this.selectionListener);

		this.zoomRateMenuItem = new MenuItem(menu, SWT.CASCADE);
		this.zoomRateMenuItem.setText(ImageMessages.ImageRenderingPopUpMenu_ZOOMRATE);

		Menu zoomRateMenu = new Menu(zoomRateMenuItem);
		this.zoomRateMenuItem.setMenu(zoomRateMenu);

		this.zoom100MenuItem = new MenuItem(zoomRateMenu, SWT.CHECK);
		this.zoom100MenuItem.setText(ImageMessages.ImageRenderingPopUpMenu_ZOOM100);
		this.zoom100MenuItem.addSelectionListener(this.selectionListener);

		this.zoom200MenuItem = new MenuItem(zoomRateMenu, SWT.CHECK);
		this.zoom200MenuItem.setText(ImageMessages.ImageRenderingPopUpMenu_ZOOM200);
		this.zoom200MenuItem.addSelectionListener(this.selectionListener);

		this.zoom400MenuItem = new MenuItem(zoomRateMenu, SWT.CHECK);
		this.zoom400MenuItem.setText(ImageMessages.ImageRenderingPopUpMenu_ZOOM400);
		this.zoom400MenuItem.addSelectionListener(this.selectionListener);

		this.zoom800MenuItem = new MenuItem(zoomRateMenu, SWT.CHECK);
		this.zoom800MenuItem.setText(ImageMessages.ImageRenderingPopUpMenu_ZOOM800);
		this.zoom800MenuItem.addSelectionListener(this.selectionListener);

		initialMenuItems();
	}
	/**
	 * The initial statuses of the menu items according to initial zoom rate.
	 */
	private void initialMenuItems() {
		// This start state matches ZOOM_100: only zoom in and the rate submenu are enabled, and
		// only the 100 item is checked.
		this.zoomInMenuItem.setEnabled(true);
		this.zoomOutMenuItem.setEnabled(false);
		this.resetZoomMenuItem.setEnabled(false);
		this.zoomRateMenuItem.setEnabled(true);
		this.zoom100MenuItem.setSelection(true);
		this.zoom200MenuItem.setSelection(false);
		this.zoom400MenuItem.setSelection(false);
		this.zoom800MenuItem.setSelection(false);
		this.zoomRate = ZOOM_100;
	}
	/**
	 * Update the initial statuses of the menu items.
	 */
	private void updateMenuItems(){
		// Zoom in is off at ZOOM_800, and zoom out and reset are off at ZOOM_100; exactly one rate
		// item is checked in each case.
		switch (this.zoomRate) {

		case ZOOM_100:
			zoomInMenuItem.setEnabled(true);
			zoomOutMenuItem.setEnabled(false);
			resetZoomMenuItem.setEnabled(false);
			zoom100MenuItem.setSelection(true);
			zoom200MenuItem.setSelection(false);
			zoom400MenuItem.setSelection(false);
			zoom800MenuItem.setSelection(false);
			break;

		case ZOOM_200:
			zoomInMenuItem.setEnabled(true);
			zoomOutMenuItem.setEnabled(true);
			resetZoomMenuItem.setEnabled(true);
			zoom100MenuItem.setSelection(false);
			zoom200MenuItem.setSelection(true);
			zoom400MenuItem.setSelection(false);
			zoom800MenuItem.setSelection(false);
			break;

		case ZOOM_400:
			zoomInMenuItem.setEnabled(true);
			zoomOutMenuItem.setEnabled(true);
			resetZoomMenuItem.setEnabled(true);
			zoom100MenuItem.setSelection(false);
			zoom200MenuItem.setSelection(false);
			zoom400MenuItem.setSelection(true);
			zoom800MenuItem.setSelection(false);
			break;

		case ZOOM_800:
			zoomInMenuItem.setEnabled(false);
			zoomOutMenuItem.setEnabled(true);
			resetZoomMenuItem.setEnabled(true);
			zoom100MenuItem.setSelection(false);
			zoom200MenuItem.setSelection(false);
			zoom400MenuItem.setSelection(false);
			zoom800MenuItem.setSelection(true);
			break;

		default:
			break;
		}
	}

	/**
	 * Creates the event of pop up menu items.
	 */
	private void createPopUpMenuEvent() {
		this.selectionListener = new SelectionListener(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				MenuItem menuItem;
				if (e.widget instanceof MenuItem) {
					menuItem = (MenuItem) e.widget;

					// Items are matched by label text, so each message string must differ; submenu
					// choices set zoomRate directly, and their fixed values already lie within the
					// bounds zoomIn and zoomOut check.
					if (menuItem.getText().equals(ImageMessages.ImageRenderingPopUpMenu_ZOOMIN)) {
						zoomIn();
					}
					if (menuItem.getText().equals(ImageMessages.ImageRenderingPopUpMenu_ZOOMOUT)) {
						zoomOut();
					}
					if (menuItem.getText().equals(ImageMessages.ImageRenderingPopUpMenu_RESETZOOM)) {
						resetZoom();
					}
					if (menuItem.getText().equals(ImageMessages.ImageRenderingPopUpMenu_ZOOM100)) {
						zoomRate = ZOOM_100;
						refresh();
					}
					if (menuItem.getText().equals(ImageMessages.ImageRenderingPopUpMenu_ZOOM200)) {
						zoomRate = ZOOM_200;
						refresh();
					}
					if (menuItem.getText().equals(ImageMessages.ImageRenderingPopUpMenu_ZOOM400)) {
						zoomRate = ZOOM_400;
						refresh();
					}
					if (menuItem.getText().equals(ImageMessages.ImageRenderingPopUpMenu_ZOOM800)) {
						zoomRate = ZOOM_800;
						refresh();
					}
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		};
	}

	/**
	 * Creates the event of mouse wheel with ctrl state mask to zoom the image.
	 */
	private void createMouseWheelEvent() {

		this.wheelListener = e -> {
			// stateMask must equal SWT.CTRL exactly, so Ctrl held with another modifier does not
			// zoom; a positive count zooms in, and any other count zooms out.
			if (e.stateMask == SWT.CTRL) {
				if (e.count > 0) {
					zoomIn();
				} else {
					zoomOut();
				}
			}
		};
		this.fControl.addMouseWheelListener(this.wheelListener);
	}

	/**
	 * Creates the event that listens to the key events to zoom image with key pressed.
	 */
	private void createKeyEvent(){
		this.keyListener = new KeyListener(){

			@Override
			public void keyPressed(final KeyEvent e) {
				final int key = e.keyCode;

				// The up arrow zooms in and the down arrow zooms out, one step each; other keys
				// are ignored.
				switch (key) {
				case SWT.ARROW_UP:
					zoomIn();
					break;
				case SWT.ARROW_DOWN:
					zoomOut();
					break;
				default:
					break;
				}
			}
			@Override
			public void keyReleased(final KeyEvent e) {}
		};
		this.fControl.addKeyListener(this.keyListener);
	}

	/**
	 * Zoom in the image.
	 */
	private void zoomIn(){
		// Stops at MAX_SIZE, so at ZOOM_800 nothing changes and no refresh runs.
		if (this.zoomRate < MAX_SIZE) {
			this.zoomRate++;
			refresh();
		}
	}
	/**
	 * Zoom out the image.
	 */
	private void zoomOut(){
		// Stops at MIN_SIZE, so at ZOOM_100 nothing changes and no refresh runs.
		if (this.zoomRate > MIN_SIZE) {
			this.zoomRate--;
			refresh();
		}
	}
	/**
	 * Reset the image size to the original size.
	 */
	private void resetZoom(){
		// Returns to the decoded size; refresh runs even when the zoom is already at INIT_SIZE.
		this.zoomRate = INIT_SIZE;
		refresh();
	}
}
