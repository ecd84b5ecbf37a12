/*
 * Presents a resizable dialog where the user describes how a raw byte buffer is laid out as an
 * image: width, height, colour encoding, bits-per-pixel variant, scanline padding and whether rows
 * start at the top or the bottom. createDialogArea copies the values of the format given to the
 * constructor into its fields and builds the widgets. The widgets' listeners then write the user's
 * choices back into those same fields. validateData enables OK only when both dimensions parse as
 * positive numbers. After the dialog closes, getFormat builds a new format object by reflection
 * from the chosen class and the stored values.
 */
package com.velrator.common.debug.ui.images;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class FormatRawImageDialog extends TrayDialog {
	/**
	 * Pairs a combo label with the format class it stands for; getFormat later instantiates that
	 * class.
	 */
	private static class NamedRawImageFormat {
		private String formatName;
		private Class<?> formatClass;

		NamedRawImageFormat(String name, Class<?> formatClass) {
			this.formatName = name;
			this.formatClass = formatClass;
		}

		public String getFormatName() {
			return formatName;
		}

		public Class<?> getFormatClass() {
			return formatClass;
		}
	}

	/**
	 * Each array's order is its combo's item order, so combo index i maps to element i. The array
	 * is also stored as the combo's data so the listeners can read it back.
	 */
	private static final NamedRawImageFormat[] MONO_FORMATS = new NamedRawImageFormat[] {
			new NamedRawImageFormat("1bpp", MonoRawImageFormat.class),
			new NamedRawImageFormat("8bpp", Mono8RawImageFormat.class),
			new NamedRawImageFormat("16bpp (Y10)", MonoY10RawImageFormat.class),
			new NamedRawImageFormat("16bpp (Y12)", MonoY12RawImageFormat.class),
			new NamedRawImageFormat("16bpp (Y14)", MonoY14RawImageFormat.class),
			new NamedRawImageFormat("16bpp (Y16)", MonoY16RawImageFormat.class), };
	private static final NamedRawImageFormat[] RGB_FORMATS = new NamedRawImageFormat[] {
			new NamedRawImageFormat("32bpp (8:8:8:8)", Rgb8888RawImageFormat.class),
			new NamedRawImageFormat("24bpp (8:8:8)", Rgb888RawImageFormat.class),
			new NamedRawImageFormat("16bpp (5:5:5)", Rgb555RawImageFormat.class),
			new NamedRawImageFormat("16bpp (5:6:5)", Rgb565RawImageFormat.class), };
	private static final NamedRawImageFormat[] BGR_FORMATS = new NamedRawImageFormat[] {
			new NamedRawImageFormat("32bpp (8:8:8:8)", Bgr8888RawImageFormat.class),
			new NamedRawImageFormat("24bpp (8:8:8)", Bgr888RawImageFormat.class),
			new NamedRawImageFormat("16bpp (5:5:5)", Bgr555RawImageFormat.class),
			new NamedRawImageFormat("16bpp (5:6:5)", Bgr565RawImageFormat.class), };
	private static final NamedRawImageFormat[] YCBCR_FORMATS = new NamedRawImageFormat[] {
			new NamedRawImageFormat("32bpp (Y12-UV8 semi-planar)", Y12UV8SemiPlanarRawImageFormat.class),
			new NamedRawImageFormat("24bpp (4:4:4 chunky) (y0, Cb, Cr)", YCbCr444RawImageFormat.class),
			new NamedRawImageFormat("24bpp (4:4:4 planar) (y0, Cb, Cr)", YCbCr444PlanarRawImageFormat.class),
			new NamedRawImageFormat("16bpp (4:2:2 chunky) (y0, y1, Cb, Cr)", YCbCr422RawImageFormat.class),
			new NamedRawImageFormat("16bpp (4:2:2 chunky) (Cb, y0, Cr, y1)", YCbCr422RawImageFormatCbY0CrY1.class),
			new NamedRawImageFormat("16bpp (4:2:2 chunky) (y0, Cb, y1, Cr)", YCbCr422RawImageFormatY0CbY1Cr.class),
			new NamedRawImageFormat("16bpp (4:2:2 chunky) (y0, Cr, y1, Cb)", YCbCr422RawImageFormatY0CrY1Cb.class),
			new NamedRawImageFormat("16bpp (4:2:2 planar) (y0, y1, Cb, Cr)", YCbCr422PlanarRawImageFormat.class),
			new NamedRawImageFormat("12bpp (4:1:1 chunky) (y0, y1, y2, y3, Cb, Cr)", YCbCr411RawImageFormat.class),
			new NamedRawImageFormat("12bpp (4:1:1 planar) (y0, y1, y2, y3, Cb, Cr)", YCbCr411PlanarRawImageFormat.class), };

	/**
	 * Largest power of two offered for padding: the combo lists 2^0 through 2^13 (1 to 8192
	 * bytes), fourteen items whose index equals the exponent.
	 */
	private static final int SCANLINE_PAD_POWER_MAX = 13;

	private Text fWidthText;
	private Text fHeightText;
	private Combo fScanlinePadCombo;
	private Combo fMonoBitsPerPixelCombo;
	private Combo fRgbBitsPerPixelCombo;
	private Combo fBgrBitsPerPixelCombo;
	private Combo fYCbCrBitsPerPixelCombo;

	/**
	 * These hold -1 until createDialogArea copies the initial format's values. The listeners and
	 * validateData then overwrite them with the user's edits, and getFormat reads them.
	 */
	private int fImageWidth = -1;
	private int fImageHeight = -1;
	private int fImageScanlinePad = -1;
	/**
	 * The class getFormat instantiates; it starts as the initial format's class and is then set by
	 * the radio and combo listeners.
	 */
	private Class<?> fImageFormat;
	private IRawImageFormat fInitialFormat;
	private Button topButton;
	private Button bottomButton;
	private int fImagePosition = 0;

	public FormatRawImageDialog(IRawImageFormat format, Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		fInitialFormat = format;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The initial values are copied first so the widgets below can show them and an untouched
		// dialog returns the same settings.
		fImageWidth = fInitialFormat.getWidth();
		fImageHeight = fInitialFormat.getHeight();
		fImageScanlinePad = fInitialFormat.getScanlinePad();
		fImagePosition = fInitialFormat.getPosition();
		fImageFormat = fInitialFormat.getClass();

		getShell().setText(RawImageMessages.FormatRawImageDialog_TITLE);

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Shared by both text fields; it runs on every edit and recomputes width, height and the
		// OK button state.
		ModifyListener dimensionsModifyListener = e -> validateData();

		/* Dimensions. */
		Group dimensionsGroup = new Group(composite, SWT.NONE);
		dimensionsGroup.setText(RawImageMessages.FormatRawImageDialog_DIMENSIONS);
		dimensionsGroup.setLayout(new GridLayout(2, false));
		dimensionsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label widthLabel = new Label(dimensionsGroup, SWT.NONE);
		widthLabel.setText(RawImageMessages.FormatRawImageDialog_WIDTH);
		fWidthText = new Text(dimensionsGroup, SWT.BORDER);
		fWidthText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// A non-positive initial dimension leaves the field empty, which validateData treats as
		// invalid.
		if (fImageWidth > 0) {
			fWidthText.setText(Integer.toString(fImageWidth));
		}
		// The listener is attached after setText, so filling in the initial value does not call
		// validateData before the OK button exists.
		fWidthText.addModifyListener(dimensionsModifyListener);

		Label heightLabel = new Label(dimensionsGroup, SWT.NONE);
		heightLabel.setText(RawImageMessages.FormatRawImageDialog_HEIGHT);
		fHeightText = new Text(dimensionsGroup, SWT.BORDER);
		fHeightText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		if (fImageHeight > 0) {
			fHeightText.setText(Integer.toString(fImageHeight));
		}
		fHeightText.addModifyListener(dimensionsModifyListener);

		// SWT notifies a radio button both when it becomes selected and when it is deselected, so
		// this one handler enables the newly chosen group's combo and disables the previous one.
		// Each button's data is its combo, and each combo's data is its NamedRawImageFormat array.
		SelectionListener formatSelectionListener = new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.getSource();
				if (button.getSelection()) {
					fImageFormat = MonoRawImageFormat.class;
				}

				Combo combo = (Combo) button.getData();
				if (combo != null) {
					combo.setEnabled(button.getSelection());
					if (button.getSelection()) {
						NamedRawImageFormat[] namedFormats = (NamedRawImageFormat[]) combo.getData();
						// The combo's current entry replaces the assignment above, so the class
						// comes from the bits-per-pixel choice in the selected group.
						fImageFormat = namedFormats[combo.getSelectionIndex()].getFormatClass();
					}
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		};

		SelectionListener bppSelectionListener = new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The combo's index looks up the matching class in the array stored as the combo's
				// data.
				Combo combo = (Combo) e.getSource();
				if (combo != null) {
					NamedRawImageFormat[] namedFormats = (NamedRawImageFormat[]) combo.getData();
					fImageFormat = namedFormats[combo.getSelectionIndex()].getFormatClass();
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		};

		/* Encoding. */
		Group formatGroup = new Group(composite, SWT.NONE);
		formatGroup.setText(RawImageMessages.FormatRawImageDialog_ENCODING);
		formatGroup.setLayout(new GridLayout(2, false));
		formatGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		/* Mono */
		Button monoButton = new Button(formatGroup, SWT.RADIO);
		monoButton.setText(RawImageMessages.FormatRawImageDialog_MONOCHROME);
		// The radio button is chosen by the initial format's abstract base class, while the combo
		// entry below is chosen by its exact class.
		monoButton.setSelection(fInitialFormat instanceof AbstractMonoRawImageFormat);
		monoButton.addSelectionListener(formatSelectionListener);

		fMonoBitsPerPixelCombo = new Combo(formatGroup, SWT.READ_ONLY);
		fMonoBitsPerPixelCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		for (NamedRawImageFormat format : MONO_FORMATS) {
			fMonoBitsPerPixelCombo.add(format.getFormatName());
		}
		fMonoBitsPerPixelCombo.setData(MONO_FORMATS);
		fMonoBitsPerPixelCombo.addSelectionListener(bppSelectionListener);
		// Index 0 is the fallback. If the initial class is not in the array, for example
		// Mono16RawImageFormat, the first entry is shown but fImageFormat keeps the initial class
		// until the user picks again.
		fMonoBitsPerPixelCombo.select(0);
		for (int n = 0; n < MONO_FORMATS.length; ++n) {
			if (fInitialFormat.getClass().equals(MONO_FORMATS[n].getFormatClass())) {
				fMonoBitsPerPixelCombo.select(n);
			}
		}
		// Only the group that matches the initial format starts enabled; the others stay disabled
		// until their radio button is chosen.
		fMonoBitsPerPixelCombo.setEnabled(fInitialFormat instanceof AbstractMonoRawImageFormat);
		// Links the button to its combo so formatSelectionListener can find it through getData.
		monoButton.setData(fMonoBitsPerPixelCombo);

		/* RGB */
		Button rgbButton = new Button(formatGroup, SWT.RADIO);
		rgbButton.setText(RawImageMessages.FormatRawImageDialog_RGB);
		// Same pattern as the monochrome group, keyed on AbstractRgbRawImageFormat and
		// RGB_FORMATS.
		rgbButton.setSelection(fInitialFormat instanceof AbstractRgbRawImageFormat);
		rgbButton.addSelectionListener(formatSelectionListener);

		fRgbBitsPerPixelCombo = new Combo(formatGroup, SWT.READ_ONLY);
		fRgbBitsPerPixelCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		for (NamedRawImageFormat format : RGB_FORMATS) {
			fRgbBitsPerPixelCombo.add(format.getFormatName());
		}
		fRgbBitsPerPixelCombo.setData(RGB_FORMATS);
		fRgbBitsPerPixelCombo.addSelectionListener(bppSelectionListener);
		fRgbBitsPerPixelCombo.select(0);
		for (int n = 0; n < RGB_FORMATS.length; ++n) {
			if (fInitialFormat.getClass().equals(RGB_FORMATS[n].getFormatClass())) {
				fRgbBitsPerPixelCombo.select(n);
			}
		}
		fRgbBitsPerPixelCombo.setEnabled(fInitialFormat instanceof AbstractRgbRawImageFormat);
		rgbButton.setData(fRgbBitsPerPixelCombo);

		/* BGR */
		Button bgrButton = new Button(formatGroup, SWT.RADIO);
		bgrButton.setText(RawImageMessages.FormatRawImageDialog_BGR);
		// Same pattern again, keyed on AbstractBgrRawImageFormat and BGR_FORMATS.
		bgrButton.setSelection(fInitialFormat instanceof AbstractBgrRawImageFormat);
		bgrButton.addSelectionListener(formatSelectionListener);
		fBgrBitsPerPixelCombo = new Combo(formatGroup, SWT.READ_ONLY);
		fBgrBitsPerPixelCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		for (NamedRawImageFormat format : BGR_FORMATS) {
			fBgrBitsPerPixelCombo.add(format.getFormatName());
		}
		fBgrBitsPerPixelCombo.setData(BGR_FORMATS);
		fBgrBitsPerPixelCombo.addSelectionListener(bppSelectionListener);
		fBgrBitsPerPixelCombo.select(0);
		for (int n = 0; n < BGR_FORMATS.length; ++n) {
			if (fInitialFormat.getClass().equals(BGR_FORMATS[n].getFormatClass())) {
				fBgrBitsPerPixelCombo.select(n);
			}
		}
		fBgrBitsPerPixelCombo.setEnabled(fInitialFormat instanceof AbstractBgrRawImageFormat);
		bgrButton.setData(fBgrBitsPerPixelCombo);

		/* YCbCr */
		Button yCbCrButton = new Button(formatGroup, SWT.RADIO);
		yCbCrButton.setText(RawImageMessages.FormatRawImageDialog_YCBCR);
		// Same pattern again, keyed on AbstractYCbCrRawImageFormat and YCBCR_FORMATS.
		yCbCrButton.setSelection(fInitialFormat instanceof AbstractYCbCrRawImageFormat);
		yCbCrButton.addSelectionListener(formatSelectionListener);

		fYCbCrBitsPerPixelCombo = new Combo(formatGroup, SWT.READ_ONLY);
		fYCbCrBitsPerPixelCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		for (NamedRawImageFormat format : YCBCR_FORMATS) {
			fYCbCrBitsPerPixelCombo.add(format.getFormatName());
		}
		fYCbCrBitsPerPixelCombo.setData(YCBCR_FORMATS);
		fYCbCrBitsPerPixelCombo.addSelectionListener(bppSelectionListener);
		fYCbCrBitsPerPixelCombo.select(0);
		for (int n = 0; n < YCBCR_FORMATS.length; ++n) {
			if (fInitialFormat.getClass().equals(YCBCR_FORMATS[n].getFormatClass())) {
				fYCbCrBitsPerPixelCombo.select(n);
			}
		}
		fYCbCrBitsPerPixelCombo.setEnabled(fInitialFormat instanceof AbstractYCbCrRawImageFormat);
		yCbCrButton.setData(fYCbCrBitsPerPixelCombo);


		/* Scanline Padding. */
		SelectionListener scanlinePaddingSelectionListener = new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Combo index n stands for 2^n bytes, so index 3 gives 1 << 3 = 8.
				fImageScanlinePad = 1 << fScanlinePadCombo.getSelectionIndex();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		};

		Label scanlinePadLabel = new Label(formatGroup, SWT.NONE);
		scanlinePadLabel.setText(RawImageMessages.FormatRawImageDialog_SCANLINE_PAD);
		fScanlinePadCombo = new Combo(formatGroup, SWT.READ_ONLY);
		fScanlinePadCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		fScanlinePadCombo.addSelectionListener(scanlinePaddingSelectionListener);
		fScanlinePadCombo.add("1 byte");
		// Defaults to 1 byte. An initial pad that is not one of the listed powers of two leaves
		// this item shown, while fImageScanlinePad keeps the initial value until the user selects
		// an item.
		fScanlinePadCombo.select(0);
		for (int n = 1; n <= SCANLINE_PAD_POWER_MAX; n++) {
			int option = 1 << n;
			fScanlinePadCombo.add(option + " bytes");
			// Example: an initial pad of 4 matches at n = 2, which selects the "4 bytes" item at
			// index 2.
			if (fInitialFormat.getScanlinePad() == option) {
				fScanlinePadCombo.select(n);
			}
		}

		SelectionListener positionSelectionListener = new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Both radio buttons notify on select and on deselect. Checking getSelection picks
				// whichever button is now on, so the other button's deselect event sets the same
				// value.
				if (topButton.getSelection()) {
					fImagePosition = AbstractRawImageFormat.START_POSITION_TOP;
				} else if (bottomButton.getSelection()) {
					fImagePosition = AbstractRawImageFormat.START_POSITION_BOTTOM;
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// NOP
			}
		};


		/* Start position. */
		Group positionGroup = new Group(composite, SWT.NONE);
		positionGroup.setText(RawImageMessages.FormatRawImageDialog_POSITION);
		positionGroup.setLayout(new GridLayout(2, false));
		positionGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		topButton = new Button(positionGroup, SWT.RADIO);
		topButton.setText(RawImageMessages.FormatRawImageDialog_TOP);
		topButton.addSelectionListener(positionSelectionListener);
		// The empty label fills the second column of the two-column grid so each radio button sits
		// on its own row.
		Label dummyLabel1 = new Label(positionGroup, SWT.NONE);

		bottomButton = new Button(positionGroup, SWT.RADIO);
		bottomButton.setText(RawImageMessages.FormatRawImageDialog_BOTTOM);
		bottomButton.addSelectionListener(positionSelectionListener);
		Label dummyLabel2 = new Label(positionGroup, SWT.NONE);

		// An initial position equal to neither constant leaves both buttons unselected, and
		// fImagePosition keeps its initial value.
		if (fImagePosition == AbstractRawImageFormat.START_POSITION_TOP) {
			topButton.setSelection(true);
		} else if (fImagePosition == AbstractRawImageFormat.START_POSITION_BOTTOM) {
			bottomButton.setSelection(true);
		}

		return composite;
	}

	@Override
	protected Control createContents(Composite parent) {
		// validateData needs the OK button, which the button bar creates inside
		// super.createContents only after createDialogArea has run.
		Control control = super.createContents(parent);
		validateData();

		return control;
	}

	/**
	 * Parses both fields with Integer.decode, so decimal, 0x or # hex and leading-zero octal are
	 * accepted ("0x280" gives 640). Each parsed value is stored even if the other field then
	 * fails. OK is enabled only when both parse and are greater than zero; empty or non-numeric
	 * text throws NumberFormatException and leaves OK disabled.
	 */
	private void validateData() {
		boolean validated = false;
		try {
			fImageWidth = Integer.decode(fWidthText.getText());
			fImageHeight = Integer.decode(fHeightText.getText());

			validated = (fImageWidth > 0 && fImageHeight > 0);
		} catch (NumberFormatException e) {
		}
		getButton(IDialogConstants.OK_ID).setEnabled(validated);
	}

	/**
	 * Looks up a constructor taking four ints (width, height, scanline pad, position) on the
	 * chosen class and calls it with the stored values, for example Mono8RawImageFormat with 640,
	 * 480, 4 and the top constant. Each listed class therefore needs such a constructor. Any
	 * reflective failure, including an exception thrown by the constructor, prints the stack trace
	 * and returns null, so callers must check for null.
	 */
	public IRawImageFormat getFormat() {
		try {
			return (IRawImageFormat) fImageFormat.getDeclaredConstructor(Integer.TYPE, Integer.TYPE, Integer.TYPE,
					Integer.TYPE).newInstance(fImageWidth, fImageHeight, fImageScanlinePad, fImagePosition);
		} catch (IllegalArgumentException | SecurityException | InstantiationException | IllegalAccessException
				| InvocationTargetException | NoSuchMethodException e) {
			e.printStackTrace();
			return null;
		}
	}
}
