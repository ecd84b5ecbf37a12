/*
 * Exercises the Memory view's raw image, image, fixed-point and floating-point renderings and the
 * Refresh action in the running workbench, against a debug target whose memory is a project file
 * launched in debug mode. A typical test writes the file with debug, adds a monitor at an address
 * with monitor, and adds a rendering with render. It then waits for the rendering's asynchronous
 * reads and checks pixels, table cells, tooltips or the bytes written back. Other tests call
 * formats, the image input stream and the renderings' conversions directly, with no view. The
 * project and page are static and shared; target and file belong to one test and are ended by
 * terminate. Every wait runs the UI event loop through waitUntil, so view updates and jobs can
 * finish on this thread.
 */
package com.velrator.common.debug.ui.memory;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrator.common.debug.ui.actions.RefreshMemoryAction;
import com.velrator.common.debug.ui.images.AbstractRawImageFormat;
import com.velrator.common.debug.ui.images.Bgr888RawImageFormat;
import com.velrator.common.debug.ui.images.FormatRawImageDialog;
import com.velrator.common.debug.ui.images.IRawImageFormat;
import com.velrator.common.debug.ui.images.Mono8RawImageFormat;
import com.velrator.common.debug.ui.images.MonoRawImageFormat;
import com.velrator.common.debug.ui.images.Rgb565RawImageFormat;
import com.velrator.common.debug.ui.images.Rgb888RawImageFormat;
import com.velrator.common.debug.ui.images.YCbCr411RawImageFormat;
import com.velrator.common.debug.ui.images.YCbCr422RawImageFormat;
import com.velrator.common.debug.ui.images.YCbCr422RawImageFormatCbY0CrY1;
import com.velrator.common.debug.ui.images.YCbCr444RawImageFormat;
import com.velrator.stubs.debug.FileTargetLaunchShortcut;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IMemoryBlockExtension;
import org.eclipse.debug.core.model.IMemoryBlockRetrievalExtension;
import org.eclipse.debug.core.model.MemoryByte;
import org.eclipse.debug.internal.ui.memory.IPersistableDebugElement;
import org.eclipse.debug.internal.ui.views.memory.IMemoryViewPane;
import org.eclipse.debug.internal.ui.views.memory.MemoryBlocksTreeViewPane;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.IDebugView;
import org.eclipse.debug.ui.memory.IMemoryRendering;
import org.eclipse.debug.ui.memory.IMemoryRenderingContainer;
import org.eclipse.debug.ui.memory.IMemoryRenderingSite;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The four renderings and the Refresh action in the Memory view of the workbench, on the memory of the stand-in
 * debugger's target (a file of a project, little-endian).
 */
public class MemoryRenderingsTest {

	/**
	 * Rendering type ids, looked up through the memory rendering manager in render.
	 */
	private static final String RAW_IMAGE = "com.velrator.common.debug.ui.memory.rawImageRendering";
	private static final String IMAGE = "com.velrator.common.debug.ui.memory.imageRendering";
	private static final String FIXED_POINT = "com.velrator.common.debug.ui.memory.fixedPointRendering";
	private static final String FLOATING_POINT = "com.velrator.common.debug.ui.memory.floatingPointRendering";
	/**
	 * Address at which the tests expect the file's first byte: the hover test reports the byte at
	 * offset 6 as 0x10006, and baseRow looks for the row whose address ends in 10000.
	 */
	private static final long BASE = 0x10000;

	/**
	 * Created once and shared by all tests; each test writes its own file name in it.
	 */
	private static IProject project;
	private static IWorkbenchPage page;
	/**
	 * Set by debug and ended by terminate after each test; it stays null in tests that launch
	 * nothing.
	 */
	private IDebugTarget target;
	private IFile file;

	@BeforeAll
	public static void createProject() throws Exception {
		// The page is the active workbench page, used to show the Debug and Memory views.
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("target");
		project.create(null);
		project.open(null);
		page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	@AfterEach
	public void terminate() throws Exception {
		// Tests that never called debug have no session to end.
		if (target != null) {
			target.terminate();
			// Removing the launch from the launch manager keeps ended sessions from piling up in
			// the Debug view across tests.
			DebugPlugin.getDefault().getLaunchManager().removeLaunch(target.getLaunch());
			// the views end the session in jobs that finish in the UI thread: let them finish here, not in the next test
			waitUntil(() -> Job.getJobManager().isIdle());
		}
	}

	/**
	 * Display.getCurrent() is null off the UI thread, so this must be called on the UI thread; it
	 * fails the test with "timed out" once 10 seconds pass without the condition holding.
	 */
	private static void waitUntil(BooleanSupplier condition) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			// When no event is waiting, the 20 ms timer wakes sleep(), so conditions that depend
			// only on time, like the delay in render, are still checked again.
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
	}

	/** debugs a file as target memory, as "Debug As > File Target" does, and selects the target */
	private void debug(String name, byte[] content) throws Exception {
		// A file left under this name by an earlier run is overwritten instead of created again.
		file = project.getFile(name);
		if (file.exists()) {
			file.setContents(new ByteArrayInputStream(content), true, false, null);
		} else {
			file.create(new ByteArrayInputStream(content), true, null);
		}
		// The configuration comes from the File Target shortcut for this file; the target is taken
		// from the launch that the call returns.
		ILaunch launch = FileTargetLaunchShortcut.getConfiguration(file).launch(ILaunchManager.DEBUG_MODE, null);
		target = launch.getDebugTarget();
		// Selecting the target makes it the debug context, which the Memory view follows; the wait
		// makes sure the context has moved to this target before a monitor is added.
		IDebugView debugView = (IDebugView) page.showView(IDebugUIConstants.ID_DEBUG_VIEW);
		debugView.getViewer().setSelection(new StructuredSelection(target));
		waitUntil(() -> DebugUITools.getDebugContext() instanceof IDebugElement
				&& ((IDebugElement) DebugUITools.getDebugContext()).getDebugTarget() == target);
	}

	/**
	 * Writes the bytes to the file on disk, so the target's memory changes beneath the views. The
	 * tests then make the rendering read again, with setFormat, updateImage or Refresh, before
	 * checking what it shows.
	 */
	private void writeFile(byte[] content) throws Exception {
		java.nio.file.Files.write(file.getLocation().toFile().toPath(), content);
	}

	private IMemoryBlockExtension monitor(long address) throws Exception {
		// The address expression is the address in hex with a 0x prefix, e.g. BASE gives
		// "0x10000".
		IMemoryBlockExtension block = ((IMemoryBlockRetrievalExtension) target)
				.getExtendedMemoryBlock("0x" + Long.toHexString(address), target);
		DebugPlugin.getDefault().getMemoryBlockManager().addMemoryBlocks(new IMemoryBlock[] { block });
		// the Memory view selects the new monitor, as after "Add Memory Monitor"; it shows it asynchronously
		IMemoryRenderingSite view = (IMemoryRenderingSite) page.showView(IDebugUIConstants.ID_MEMORY_VIEW);
		ISelectionProvider monitors = ((IMemoryViewPane) view.getContainer(MemoryBlocksTreeViewPane.PANE_ID))
				.getSelectionProvider();
		waitUntil(() -> monitors.getSelection() instanceof IStructuredSelection
				&& ((IStructuredSelection) monitors.getSelection()).getFirstElement() == block);
		return block;
	}

	/** adds a rendering of the type to the Memory view, as its "Add Rendering" does */
	private static IMemoryRendering render(String typeId, IMemoryBlock block) throws Exception {
		// The renderings go into the first rendering pane of the Memory view.
		IMemoryRenderingSite view = (IMemoryRenderingSite) page.showView(IDebugUIConstants.ID_MEMORY_VIEW);
		IMemoryRenderingContainer container = view.getContainer(IDebugUIConstants.ID_RENDERING_VIEW_PANE_1);
		IMemoryRendering rendering = DebugUITools.getMemoryRenderingManager().getRenderingType(typeId)
				.createRendering();
		// init binds the rendering to the pane and block before the pane shows it.
		rendering.init(container, block);
		container.addMemoryRendering(rendering);
		waitUntil(() -> java.util.Arrays.asList(container.getRenderings()).contains(rendering));
		// the view shows the new rendering asynchronously; a format set while it reads memory would be lost
		long shown = System.currentTimeMillis() + 300;
		waitUntil(() -> System.currentTimeMillis() > shown
				&& !(rendering instanceof IAsyncMemoryRendering && ((IAsyncMemoryRendering) rendering).hasPendingUpdates()));
		return rendering;
	}

	/**
	 * setFormat starts a new read of memory; the image is taken only after that read is done.
	 */
	private static ImageData shown(RawImageRendering rendering, IRawImageFormat format) {
		rendering.setFormat(format);
		waitUntil(() -> !rendering.hasPendingUpdates());
		return rendering.fImageLabel.getImage().getImageData();
	}

	/**
	 * PaletteData.getRGB maps a pixel value to a colour for both indexed and direct palettes, so
	 * this works for every format.
	 */
	private static RGB rgb(ImageData image, int x, int y) {
		return image.palette.getRGB(image.getPixel(x, y));
	}

	/**
	 * Allows 2 per channel, to absorb rounding in the YCbCr to RGB conversion.
	 */
	private static void assertNear(RGB expected, RGB actual) {
		assertTrue(Math.abs(expected.red - actual.red) <= 2 && Math.abs(expected.green - actual.green) <= 2
				&& Math.abs(expected.blue - actual.blue) <= 2, expected + " ~ " + actual);
	}

	/**
	 * Casts each int to a byte, so values such as 0xA0 or 255 can be written without casts; 255
	 * becomes (byte) -1.
	 */
	private static byte[] bytes(int... values) {
		byte[] bytes = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			bytes[i] = (byte) values[i];
		}
		return bytes;
	}

	/**
	 * Depth-first search under the rendering's control; null while no Table has been built yet.
	 */
	private static Table table(Control control) {
		if (control instanceof Table) {
			return (Table) control;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Table table = table(child);
				if (table != null) {
					return table;
				}
			}
		}
		return null;
	}

	/** @return the item of the row of a table rendering that starts at the base address */
	private static TableItem baseRow(IMemoryRendering rendering) {
		// A one-element array lets the lambda hand the found item out. A row counts only once its
		// first data column has text, that is, once memory has been read into it.
		TableItem[] row = new TableItem[1];
		waitUntil(() -> {
			Table table = table(rendering.getControl());
			for (TableItem item : table != null ? table.getItems() : new TableItem[0]) {
				// The address column is compared in upper case, so the hex digits match whatever
				// case the rendering prints.
				if (item.getText(0).toUpperCase().endsWith("10000") && !item.getText(1).isEmpty()) {
					row[0] = item;
				}
			}
			return row[0] != null;
		});
		return row[0];
	}

	/**
	 * Text of the first data column of the base row, i.e. the unit at BASE.
	 */
	private static String firstCell(IMemoryRendering rendering) {
		return baseRow(rendering).getText(1);
	}

	private static MemoryByte[] memoryBytes(boolean bigEndian, byte... values) {
		MemoryByte[] bytes = new MemoryByte[values.length];
		for (int i = 0; i < values.length; i++) {
			// Each byte is marked readable with a known byte order; the conversion tests feed the
			// same value in both orders and get the same result.
			bytes[i] = new MemoryByte(values[i], (byte) (MemoryByte.READABLE | MemoryByte.ENDIANESS_KNOWN
					| (bigEndian ? MemoryByte.BIG_ENDIAN : 0)));
		}
		return bytes;
	}

	@Test
	public void rawImageShowsMemoryInEachPixelFormat() throws Exception {
		// 64 zero bytes. Each step below writes new content and sets a format, which makes the
		// rendering read memory again.
		debug("raw.bin", new byte[64]);
		RawImageRendering rendering = (RawImageRendering) render(RAW_IMAGE, monitor(BASE));
		RGB white = new RGB(255, 255, 255);
		RGB black = new RGB(0, 0, 0);

		// Mono 1 bit, 8×2: 0xA0 = 10100000 reads from the top bit, with 1 shown white, so pixels 0
		// to 2 are white, black, white. Row 1 is byte 0x01, so pixel 7 is white and pixel 0 is
		// black.
		writeFile(bytes(0xA0, 0x01));
		ImageData mono1 = shown(rendering, new MonoRawImageFormat(8, 2, 1, AbstractRawImageFormat.START_POSITION_TOP));
		assertEquals(white, rgb(mono1, 0, 0));
		assertEquals(black, rgb(mono1, 1, 0));
		assertEquals(white, rgb(mono1, 2, 0));
		assertEquals(white, rgb(mono1, 7, 1));
		assertEquals(black, rgb(mono1, 0, 1));

		// Mono 8 bit, 4×2, scanlines padded to 4: row 0 is 10..40 and row 1 is 50..80, so (1,0) =
		// 20 and (3,1) = 80.
		writeFile(bytes(10, 20, 30, 40, 50, 60, 70, 80));
		ImageData mono8 = shown(rendering, new Mono8RawImageFormat(4, 2, 4, AbstractRawImageFormat.START_POSITION_TOP));
		assertEquals(new RGB(20, 20, 20), rgb(mono8, 1, 0));
		assertEquals(new RGB(80, 80, 80), rgb(mono8, 3, 1));
		// With the start at the bottom, the first row in memory is drawn last: screen row 0 is
		// memory row 1, giving (1,0) = 60 and (3,1) = 40.
		ImageData bottomUp = shown(rendering, new Mono8RawImageFormat(4, 2, 4, AbstractRawImageFormat.START_POSITION_BOTTOM));
		assertEquals(new RGB(60, 60, 60), rgb(bottomUp, 1, 0));
		assertEquals(new RGB(40, 40, 40), rgb(bottomUp, 3, 1));

		// RGB 24 bit, 2×2, pad 1: each row is 6 bytes, so (0,0) = 255,0,0, (1,0) = 0,128,255 and
		// (1,1) = bytes 9..11 = 4,5,6.
		writeFile(bytes(255, 0, 0, 0, 128, 255, 1, 2, 3, 4, 5, 6));
		ImageData rgb888 = shown(rendering, new Rgb888RawImageFormat(2, 2, 1, AbstractRawImageFormat.START_POSITION_TOP));
		assertEquals(new RGB(255, 0, 0), rgb(rgb888, 0, 0));
		assertEquals(new RGB(0, 128, 255), rgb(rgb888, 1, 0));
		assertEquals(new RGB(4, 5, 6), rgb(rgb888, 1, 1));
		// BGR reads the same triplets in reverse order: 255,0,0 becomes blue and 0,128,255 becomes
		// 255,128,0.
		ImageData bgr888 = shown(rendering, new Bgr888RawImageFormat(2, 2, 1, AbstractRawImageFormat.START_POSITION_TOP));
		assertEquals(new RGB(0, 0, 255), rgb(bgr888, 0, 0));
		assertEquals(new RGB(255, 128, 0), rgb(bgr888, 1, 0));

		// Little-endian 16-bit units: 0x001F fills only the low 5 blue bits, and 0x07E0 fills only
		// the 6 green bits. Both are scaled to a full 255.
		writeFile(bytes(0x1F, 0x00, 0xE0, 0x07));
		ImageData rgb565 = shown(rendering, new Rgb565RawImageFormat(2, 1, 1, AbstractRawImageFormat.START_POSITION_TOP));
		assertEquals(new RGB(0, 0, 255), rgb(rgb565, 0, 0));
		assertEquals(new RGB(0, 255, 0), rgb(rgb565, 1, 0));

		// Y, Cb, Cr triplets. Cb = Cr = 128 gives greys (200, black, white). For 81,90,240: R ≈ 81
		// + 1.402×112 ≈ 238, G ≈ 14 and B ≈ 81 − 1.772×38 ≈ 14.
		writeFile(bytes(200, 128, 128, 81, 90, 240, 0, 128, 128, 255, 128, 128));
		ImageData ycbcr = shown(rendering, new YCbCr444RawImageFormat(4, 1, 4, AbstractRawImageFormat.START_POSITION_TOP));
		assertNear(new RGB(200, 200, 200), rgb(ycbcr, 0, 0));
		assertNear(new RGB(238, 14, 14), rgb(ycbcr, 1, 0));
		assertNear(new RGB(255, 255, 255), rgb(ycbcr, 3, 0));
	}

	@Test
	public void rawImageFormatIsReusedForTheBlockAndTheProject() throws Exception {
		debug("reuse.bin", new byte[64]);
		// One block is used for both renderings, so the second can only take the format from what
		// the first saved.
		IMemoryBlockExtension block = monitor(BASE);
		RawImageRendering first = (RawImageRendering) render(RAW_IMAGE, block);
		// Only setFormat is called here; no read is awaited before the next rendering is added.
		first.setFormat(new Rgb888RawImageFormat(3, 5, 2, AbstractRawImageFormat.START_POSITION_BOTTOM));

		IRawImageFormat sameBlock = ((RawImageRendering) render(RAW_IMAGE, block)).getFormat();
		assertEquals(Rgb888RawImageFormat.class, sameBlock.getClass());
		assertEquals(3, sameBlock.getWidth());
		assertEquals(5, sameBlock.getHeight());
		assertEquals(2, sameBlock.getScanlinePad());
		assertEquals(AbstractRawImageFormat.START_POSITION_BOTTOM, sameBlock.getPosition());

		// Clears the format saved for this block and rendering. The rendering on another block
		// below must then take the format kept for the project, here the Rgb888 one with height 5.
		block.getAdapter(IPersistableDebugElement.class).setProperty(first,
				"com.velrator.common.debug.ui.memory.renderingFormat", null);
		IRawImageFormat fromProject = ((RawImageRendering) render(RAW_IMAGE, monitor(BASE + 8))).getFormat();
		assertEquals(Rgb888RawImageFormat.class, fromProject.getClass());
		assertEquals(5, fromProject.getHeight());
	}

	@Test
	public void formatDialogBuildsTheChosenFormat() {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// setBlockOnOpen(false) makes open() return at once, so the test can drive the widgets;
		// the widgets are then picked by their position in the dialog.
		FormatRawImageDialog dialog = new FormatRawImageDialog(new MonoRawImageFormat(-1, -1, 4, 0), shell);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			// The shell's first child is the dialog area; collect lists its controls parents
			// first, in order, which fixes the indexes used below.
			Composite area = (Composite) dialog.getShell().getChildren()[0];
			java.util.List<Control> controls = new java.util.ArrayList<>();
			collect(area, controls);
			Text[] texts = controls.stream().filter(Text.class::isInstance).toArray(Text[]::new);
			Button[] radios = controls.stream().filter(c -> c instanceof Button && (c.getStyle() & SWT.RADIO) != 0)
					.toArray(Button[]::new);
			Combo[] combos = controls.stream().filter(Combo.class::isInstance).toArray(Combo[]::new);

			// The height is typed in hex: "0x8" must come out as 8.
			texts[0].setText("16");
			texts[1].setText("0x8");
			select(radios[2], radios); // BGR
			combos[2].select(3); // 16bpp (5:6:5)
			combos[2].notifyListeners(SWT.Selection, new Event());
			combos[4].select(3); // scanline pad 8 bytes
			combos[4].notifyListeners(SWT.Selection, new Event());
			select(radios[5], radios); // bottom
			// Pressing the default button builds the format that getFormat returns afterwards.
			dialog.getShell().getDefaultButton().notifyListeners(SWT.Selection, new Event());

			IRawImageFormat format = dialog.getFormat();
			assertEquals("Bgr565RawImageFormat", format.getClass().getSimpleName());
			assertEquals(16, format.getWidth());
			assertEquals(8, format.getHeight());
			assertEquals(8, format.getScanlinePad());
			assertEquals(AbstractRawImageFormat.START_POSITION_BOTTOM, format.getPosition());
		} finally {
			dialog.close();
		}
	}

	/**
	 * Pre-order walk: each control is added before its children.
	 */
	private static void collect(Composite parent, java.util.List<Control> controls) {
		for (Control child : parent.getChildren()) {
			controls.add(child);
			if (child instanceof Composite) {
				collect((Composite) child, controls);
			}
		}
	}

	/** selects a radio button as a click does: its group's other buttons are deselected first */
	private static void select(Button radio, Button[] radios) {
		for (Button other : radios) {
			// Only buttons with the same parent form a group. setSelection sends no event in SWT,
			// so each change is followed by a Selection notification, as a click would be.
			if (other.getParent() == radio.getParent() && other != radio && other.getSelection()) {
				other.setSelection(false);
				other.notifyListeners(SWT.Selection, new Event());
			}
		}
		radio.setSelection(true);
		radio.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void rawImageZoomsTooltipsAndShowsUnreadableMemory() throws Exception {
		// Eight bytes 10..80 shown as Mono 8 bit 4×2 at zoom 1, so the image is 4 wide.
		debug("zoom.bin", bytes(10, 20, 30, 40, 50, 60, 70, 80));
		RawImageRendering rendering = (RawImageRendering) render(RAW_IMAGE, monitor(BASE));
		assertEquals(4, shown(rendering, new Mono8RawImageFormat(4, 2, 4, AbstractRawImageFormat.START_POSITION_TOP)).width);

		// Arrow up doubles the zoom (width 8), Ctrl with the wheel up doubles it again (16), and
		// arrow down halves it (8).
		Event up = new Event();
		up.keyCode = SWT.ARROW_UP;
		rendering.fControl.notifyListeners(SWT.KeyDown, up);
		assertEquals(8, rendering.fImageLabel.getImage().getImageData().width);
		Event wheel = new Event();
		wheel.stateMask = SWT.CTRL;
		wheel.count = 1;
		rendering.fControl.notifyListeners(SWT.MouseWheel, wheel);
		assertEquals(16, rendering.fImageLabel.getImage().getImageData().width);
		Event down = new Event();
		down.keyCode = SWT.ARROW_DOWN;
		rendering.fControl.notifyListeners(SWT.KeyDown, down);
		assertEquals(8, rendering.fImageLabel.getImage().getImageData().width);

		// At zoom 2, label point (4,2) is pixel (2,1), which is byte 1×4 + 2 = 6. It holds 70 =
		// 0x46 at BASE + 6 = 0x10006.
		Event hover = new Event();
		hover.x = 2 * 2;
		hover.y = 1 * 2;
		rendering.fImageLabel.notifyListeners(SWT.MouseHover, hover);
		String tooltip = null;
		for (Shell shell : Display.getCurrent().getShells()) {
			// The tooltip is found as a visible shell whose only child is a Label.
			if (shell.isVisible() && shell.getChildren().length == 1 && shell.getChildren()[0] instanceof Label) {
				tooltip = ((Label) shell.getChildren()[0]).getText();
			}
		}
		assertEquals("[X: 0x2, Y: 0x1] [Data: 0x46] [Address: 0x10006]", tooltip);

		// The file holds 8 bytes, so memory at BASE + 0x100 cannot be read; the format saved for
		// the project is still applied.
		RawImageRendering outside = (RawImageRendering) render(RAW_IMAGE, monitor(BASE + 0x100));
		assertTrue(outside.getFormat().getWidth() > 0, "the project's format is reused");
		// A failed read leaves no image data and shows the error label with the address instead.
		waitUntil(() -> !outside.hasPendingUpdates() && outside.fImageData == null && outside.fErrorLabel.isVisible());
		assertEquals("Cannot read memory at 0x10100", outside.fErrorLabel.getText());
	}

	@Test
	public void rawImageZoomDuringAReadIsShownWhenTheReadIsDone() throws Exception {
		debug("pending.bin", bytes(10, 20, 30, 40, 50, 60, 70, 80));
		RawImageRendering rendering = (RawImageRendering) render(RAW_IMAGE, monitor(BASE));
		// No wait after setFormat: the arrow key below arrives while the read is still pending.
		rendering.setFormat(new Mono8RawImageFormat(4, 2, 4, AbstractRawImageFormat.START_POSITION_TOP));
		Event up = new Event();
		up.keyCode = SWT.ARROW_UP;
		rendering.fControl.notifyListeners(SWT.KeyDown, up);
		assertTrue(rendering.hasPendingUpdates());
		waitUntil(() -> !rendering.hasPendingUpdates());
		// Zoom 2 is applied to the 4-pixel-wide image once the read completes.
		assertEquals(8, rendering.fImageLabel.getImage().getImageData().width);
	}

	@Test
	public void yCbCrPixelGroupsRunOverTheEndsOfRows() {
		// Y of pixel p is 10 * (p + 1); Cb = Cr = 128 makes it a grey of that level
		byte[] packed411 = bytes(10, 20, 30, 40, 128, 128, 50, 60, 70, 80, 128, 128, 90, 100, 110, 120, 128, 128, 0, 0, 0,
				0, 0, 0);
		// 4:1:1 packs four Y values, then Cb and Cr, in 6 bytes. Pixel (2,1) is pixel 8, the first
		// of the third group (Y = 90 at byte 12). The second group spans row 0's pixels 4 and 5
		// and row 1's pixels 0 and 1.
		assertNear(new RGB(90, 90, 90), rgb(new YCbCr411RawImageFormat(6, 2, 4, 0).newImageData(packed411), 2, 1));
		byte[] y0y1CbCr = bytes(10, 20, 128, 128, 30, 40, 128, 128, 50, 60, 128, 128);
		// 4:2:2 packs Y0 Y1 Cb Cr per two pixels. Pixel (1,1) is pixel 4, Y0 of the third group at
		// byte 8 = 50, even though the second group spans the row end.
		assertNear(new RGB(50, 50, 50), rgb(new YCbCr422RawImageFormat(3, 2, 4, 0).newImageData(y0y1CbCr), 1, 1));
		byte[] cbY0CrY1 = bytes(128, 10, 128, 20, 128, 30, 128, 40, 128, 50, 128, 60);
		// Same pixel in Cb Y0 Cr Y1 order: the third group is 128,50,128,60, so Y0 = 50.
		assertNear(new RGB(50, 50, 50), rgb(new YCbCr422RawImageFormatCbY0CrY1(3, 2, 4, 0).newImageData(cbY0CrY1), 1, 1));
	}

	@Test
	public void memoryOfWideUnitsIsReadByteAfterByte() throws Exception {
		// a block of 2-byte units at 0x100 whose bytes count up from 0
		IMemoryBlockExtension block = (IMemoryBlockExtension) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IMemoryBlockExtension.class }, (proxy, method, args) -> {
					// The proxy answers only the three calls the stream needs; any other method
					// returns null.
					switch (method.getName()) {
					case "getAddressableSize":
						return 2;
					case "getBigBaseAddress":
						return BigInteger.valueOf(0x100);
					case "getBytesFromAddress":
						// Byte i of the reply has value 2×(unit − 0x100) + i, so every byte's
						// value equals its offset from 0x100, e.g. unit 0x101 gives bytes 2 and 3.
						int first = (((BigInteger) args[0]).intValue() - 0x100) * 2;
						// The unit count arrives as a boxed long.
						MemoryByte[] bytes = new MemoryByte[(int) (long) args[1] * 2];
						java.util.Arrays.setAll(bytes, i -> new MemoryByte((byte) (first + i)));
						return bytes;
					default:
						return null;
					}
				});
		// Reading 3 bytes ends in the middle of the second 2-byte unit; the next read must go on
		// with byte 3, not at the start of the next unit.
		try (ImageRenderingInputStream in = new ImageRenderingInputStream(block)) {
			byte[] read = new byte[6];
			in.read(read, 0, 3);
			in.read(read, 3, 3);
			assertArrayEquals(bytes(0, 1, 2, 3, 4, 5), read);
		}
	}

	private static byte[] png() {
		// A 3×2 indexed image with a palette of black, red and blue: (0,0) is red, (2,1) is blue,
		// and all other pixels keep index 0, black.
		ImageData image = new ImageData(3, 2, 8,
				new PaletteData(new RGB(0, 0, 0), new RGB(255, 0, 0), new RGB(0, 0, 255)));
		image.setPixel(0, 0, 1);
		image.setPixel(2, 1, 2);
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { image };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// ImageLoader encodes the image as PNG in memory, which is what the image rendering must
		// recognise.
		loader.save(out, SWT.IMAGE_PNG);
		return out.toByteArray();
	}

	@Test
	public void imageRenderingDecodesAnImageAndZooms() throws Exception {
		byte[] png = png();
		// 256 zero bytes follow the PNG, so writes past its end stay within readable memory.
		byte[] memory = new byte[png.length + 256];
		System.arraycopy(png, 0, memory, 0, png.length);
		debug("image.bin", memory);

		IMemoryBlockExtension block = monitor(BASE);
		ImageRendering rendering = (ImageRendering) render(IMAGE, block);
		waitUntil(() -> !rendering.hasPendingUpdates() && rendering.fImageLabel.getImage() != null);
		Image read = rendering.fImageLabel.getImage();
		ImageData shown = read.getImageData();
		assertEquals(3, shown.width);
		assertEquals(new RGB(255, 0, 0), rgb(shown, 0, 0));
		assertEquals(new RGB(0, 0, 255), rgb(shown, 2, 1));

		Event up = new Event();
		up.keyCode = SWT.ARROW_UP;
		rendering.fControl.notifyListeners(SWT.KeyDown, up);
		// Arrow up doubles the zoom: 3 becomes 6 wide; the image shown before is disposed.
		assertEquals(6, rendering.fImageLabel.getImage().getImageData().width);
		assertTrue(read.isDisposed());
		// a write to memory makes the rendering read it again; the image it showed is let go
		Image zoomed = rendering.fImageLabel.getImage();
		// Offset relative to the block's base: one zero byte just past the PNG. The image still
		// decodes, and the re-read keeps zoom 2.
		block.setValue(BigInteger.valueOf(png.length), new byte[1]);
		waitUntil(() -> zoomed.isDisposed() && !rendering.hasPendingUpdates());
		assertEquals(6, rendering.fImageLabel.getImage().getImageData().width);

		// a zoom while memory is read again is shown when the read is done
		rendering.updateImage();
		rendering.fControl.notifyListeners(SWT.KeyDown, up);
		assertTrue(rendering.hasPendingUpdates());
		waitUntil(() -> !rendering.hasPendingUpdates());
		assertEquals(12, rendering.fImageLabel.getImage().getImageData().width);

		// memory that no longer holds an image: its text is shown by the same label, with its menu
		Label label = rendering.fImageLabel;
		// Zeroing the first 8 bytes wipes the PNG signature, so the memory no longer decodes as an
		// image.
		block.setValue(BigInteger.ZERO, new byte[8]);
		waitUntil(() -> !rendering.hasPendingUpdates() && rendering.fImage == null);
		assertSame(label, rendering.fImageLabel);
		// The message is shown in the same label, without an image; its context menu and the
		// single child of the control stay.
		assertEquals("Unsupported or unrecognized format", label.getText());
		assertNull(label.getImage());
		assertNotNull(label.getMenu());
		assertEquals(1, rendering.fControl.getChildren().length);

		// A monitor just past the PNG sees only zeros, so it shows the message from its first
		// read.
		ImageRendering noImage = (ImageRendering) render(IMAGE, monitor(BASE + png.length));
		waitUntil(() -> !noImage.hasPendingUpdates() && !noImage.fImageLabel.getText().isEmpty());
		assertNull(noImage.fImage);
		assertEquals("Unsupported or unrecognized format", noImage.fImageLabel.getText());
	}

	@Test
	public void imageRenderingsReleaseTheirTooltipAndImageWhenRemoved() throws Exception {
		byte[] png = png();
		debug("release.bin", png);
		IMemoryBlockExtension block = monitor(BASE);
		IMemoryRenderingContainer container = ((IMemoryRenderingSite) page.findView(IDebugUIConstants.ID_MEMORY_VIEW))
				.getContainer(IDebugUIConstants.ID_RENDERING_VIEW_PANE_1);
		// Shell count before any rendering: each image rendering shown here adds one shell, its
		// tooltip, and must remove it when disposed.
		int shells = Display.getCurrent().getShells().length;

		// the zoom menu of a new image rendering, before it has read memory, shows its zoom rate: 100%
		ImageRendering unread = (ImageRendering) DebugUITools.getMemoryRenderingManager().getRenderingType(IMAGE)
				.createRendering();
		unread.init(container, block);
		Shell parent = new Shell();
		unread.createControl(parent);
		// The label's fifth menu item holds the zoom rates; before any read, the first rate (100%)
		// is the checked one.
		MenuItem[] rates = unread.fImageLabel.getMenu().getItems()[4].getMenu().getItems();
		assertTrue(rates[0].getSelection());
		assertFalse(rates[1].getSelection());
		// The rendering and its control are disposed by hand, since this one was never added to
		// the view.
		unread.dispose();
		unread.getControl().dispose();
		parent.dispose();
		assertEquals(shells, Display.getCurrent().getShells().length);

		ImageRendering image = (ImageRendering) render(IMAGE, block);
		waitUntil(() -> !image.hasPendingUpdates() && image.fImageLabel.getImage() != null);
		RawImageRendering raw = (RawImageRendering) render(RAW_IMAGE, block);
		shown(raw, new Mono8RawImageFormat(4, 2, 4, AbstractRawImageFormat.START_POSITION_TOP));
		// One tooltip shell for each of the two renderings.
		assertEquals(shells + 2, Display.getCurrent().getShells().length);
		Image[] images = { image.fImageLabel.getImage(), raw.fImageLabel.getImage() };

		// Removing a rendering from the pane must dispose its image and tooltip shell.
		container.removeMemoryRendering(image);
		container.removeMemoryRendering(raw);
		// the view disposes them asynchronously
		waitUntil(() -> images[0].isDisposed() && images[1].isDisposed());
		assertEquals(shells, Display.getCurrent().getShells().length);
	}

	@Test
	public void floatingPointTableShowsAndWritesValues() throws Exception {
		// Memory starts with 1.5f little-endian, then zeros.
		debug("float.bin", ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN).putFloat(1.5f).array());
		IMemoryBlockExtension block = monitor(BASE);
		FloatingPointRendering rendering = (FloatingPointRendering) render(FLOATING_POINT, block);
		assertEquals("1.5", firstCell(rendering));

		// getBytes converts the text using the byte order of the bytes read at BASE.
		byte[] written = rendering.getBytes(FLOATING_POINT, BigInteger.valueOf(BASE),
				block.getBytesFromAddress(BigInteger.valueOf(BASE), 4), "-2.25");
		// The offset is relative to the block base, so the four bytes land at the file's start.
		block.setValue(BigInteger.ZERO, written);
		byte[] memory = java.nio.file.Files.readAllBytes(file.getLocation().toFile().toPath());
		assertEquals(-2.25f, ByteBuffer.wrap(memory).order(ByteOrder.LITTLE_ENDIAN).getFloat());
	}

	@Test
	public void floatingPointRulesFollowTheByteOrderAndUnitSize() {
		FloatingPointRendering rendering = new FloatingPointRendering(FLOATING_POINT);
		BigInteger address = BigInteger.ZERO;
		// 1.5f is 0x3FC00000: little-endian 00 00 C0 3F, big-endian 3F C0 00 00. The byte count
		// picks the type: 8 bytes decode as a double.
		assertEquals("1.5", rendering.getString(FLOATING_POINT, address, memoryBytes(false, bytes(0, 0, 0xC0, 0x3F))));
		assertEquals("1.5", rendering.getString(FLOATING_POINT, address, memoryBytes(true, bytes(0x3F, 0xC0, 0, 0))));
		assertEquals("-0.1", rendering.getString(FLOATING_POINT, address,
				memoryBytes(true, ByteBuffer.allocate(8).putDouble(-0.1).array())));
		// -2.25f is 0xC0100000, written in the byte order of the given bytes. Surrounding spaces
		// are trimmed.
		assertArrayEquals(bytes(0, 0, 0x10, 0xC0),
				rendering.getBytes(FLOATING_POINT, address, memoryBytes(false, new byte[4]), "-2.25"));
		assertArrayEquals(bytes(0xC0, 0x10, 0, 0),
				rendering.getBytes(FLOATING_POINT, address, memoryBytes(true, new byte[4]), " -2.25 "));

		// Bytes without the READABLE flag show the preference's padding string, once per byte.
		MemoryByte[] unreadable = new MemoryByte[4];
		java.util.Arrays.setAll(unreadable, i -> new MemoryByte((byte) 0, (byte) 0));
		String padded = DebugUITools.getPreferenceStore().getString(IDebugUIConstants.PREF_PADDED_STR);
		assertEquals(padded.repeat(4), rendering.getString(FLOATING_POINT, address, unreadable));
		// Two bytes cannot hold a float, and "x" is not a number; both must raise
		// NumberFormatException.
		assertThrowsNumberFormat(() -> rendering.getBytes(FLOATING_POINT, address, memoryBytes(false, new byte[2]), "1"));
		assertThrowsNumberFormat(() -> rendering.getBytes(FLOATING_POINT, address, memoryBytes(false, new byte[4]), "x"));
	}

	@Test
	public void fixedPointTableShowsSignedFractions() throws Exception {
		// Little-endian 4-byte unit 0x4000C000 = 1073790976, divided by 2^31 ≈
		// 0.50002288818359375.
		debug("fixed.bin", bytes(0x00, 0xC0, 0x00, 0x40, 0, 0, 0, 0));
		FixedPointRendering rendering = (FixedPointRendering) render(FIXED_POINT, monitor(BASE));
		// 4-byte units: 0x4000C000 / 2^31
		assertEquals("0.5000228881835938", firstCell(rendering));
	}

	@Test
	public void fixedPointRulesFollowTheUnitSizeAndRange() {
		FixedPointRendering rendering = new FixedPointRendering(FIXED_POINT);
		BigInteger address = BigInteger.ZERO;
		// The value is the unit as a signed integer over 2^(bits − 1): 0xC0 = −64/128 = −0.5, and
		// 0xC000 = −16384/32768 = −0.5 in either byte order.
		assertEquals("-0.5", rendering.getString(FIXED_POINT, address, memoryBytes(false, bytes(0xC0))));
		assertEquals("-0.5", rendering.getString(FIXED_POINT, address, memoryBytes(false, bytes(0x00, 0xC0))));
		assertEquals("-0.5", rendering.getString(FIXED_POINT, address, memoryBytes(true, bytes(0xC0, 0x00))));
		// The largest 16-bit value, 32767/32768, is just under 1. An 8-byte 0x80 followed by zeros
		// is −2^63/2^63 = −1, and all zeros is 0.
		assertEquals("0.999969482421875", rendering.getString(FIXED_POINT, address, memoryBytes(true, bytes(0x7F, 0xFF))));
		assertEquals("-1", rendering.getString(FIXED_POINT, address, memoryBytes(true, bytes(0x80, 0, 0, 0, 0, 0, 0, 0))));
		assertEquals("0", rendering.getString(FIXED_POINT, address, memoryBytes(true, new byte[4])));

		// Writing reverses the scaling: 0.25 × 32768 = 8192 = 0x2000, and −1 in one byte is 0x80.
		assertArrayEquals(bytes(0x00, 0xC0), rendering.getBytes(FIXED_POINT, address, memoryBytes(false, new byte[2]), "-0.5"));
		assertArrayEquals(bytes(0x20, 0x00), rendering.getBytes(FIXED_POINT, address, memoryBytes(true, new byte[2]), "0.25"));
		assertArrayEquals(bytes(0x80), rendering.getBytes(FIXED_POINT, address, memoryBytes(true, new byte[1]), "-1"));
		// The range is [−1, 1): 1 and −1.5 cannot be stored and raise NumberFormatException.
		assertThrowsNumberFormat(() -> rendering.getBytes(FIXED_POINT, address, memoryBytes(true, new byte[2]), "1"));
		assertThrowsNumberFormat(() -> rendering.getBytes(FIXED_POINT, address, memoryBytes(true, new byte[2]), "-1.5"));
	}

	private static void assertThrowsNumberFormat(Runnable runnable) {
		try {
			// Passes only if the runnable throws NumberFormatException; any other exception
			// propagates and fails the test.
			runnable.run();
		} catch (NumberFormatException e) {
			return;
		}
		throw new AssertionError("no NumberFormatException");
	}

	@Test
	public void refreshReadsChangedMemoryAgain() throws Exception {
		// 16 bytes with 1.5f at the start.
		debug("refresh.bin", ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putFloat(1.5f).array());
		IMemoryBlockExtension block = monitor(BASE);
		FloatingPointRendering table = (FloatingPointRendering) render(FLOATING_POINT, block);
		assertEquals("1.5", firstCell(table));
		// The action works on the Memory view given to init; run takes no action argument here.
		RefreshMemoryAction action = new RefreshMemoryAction();
		action.init(page.findView(IDebugUIConstants.ID_MEMORY_VIEW));
		writeFile(ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putFloat(3.0f).array());
		// The table shows 3.0 only after Refresh reads the rewritten file.
		action.run(null);
		waitUntil(() -> "3.0".equals(firstCell(table)));

		// a second monitor, so that the Memory view shows the image
		RawImageRendering image = (RawImageRendering) render(RAW_IMAGE, monitor(BASE + 4));
		// Mono 8 bit 4×1 at BASE + 4 covers bytes 4..7, still zero, so pixel 2 is black.
		assertEquals(new RGB(0, 0, 0), rgb(shown(image, new Mono8RawImageFormat(4, 1, 4, 0)), 2, 0));
		// 4.0f is 0x40800000, little-endian 00 00 80 40 at offsets 4..7, so pixel 2 becomes byte 6
		// = 0x80.
		writeFile(ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putFloat(3.0f).putFloat(4.0f).array());
		// the rendering drops a refresh that comes while it still reads memory: press again then, as a person would
		long[] pressed = { 0 };
		waitUntil(() -> {
			if (!image.hasPendingUpdates() && System.currentTimeMillis() > pressed[0] + 1000) {
				pressed[0] = System.currentTimeMillis();
				action.run(null);
			}
			return image.fImageData.getPixel(2, 0) == 0x80 && !image.hasPendingUpdates();
		});
		// In the 8-bit mono palette, value 0x80 is the grey 128,128,128.
		assertEquals(new RGB(0x80, 0x80, 0x80), rgb(image.fImageLabel.getImage().getImageData(), 2, 0));
	}
}
