/*
 * Holds the localized labels for the raw image format dialog and the zoom menus; each public
 * static field is filled from the message bundle when the class is first loaded.
 */
package com.velrator.common.debug.ui.images;

import org.eclipse.osgi.util.NLS;

public class RawImageMessages 
	extends NLS 
{
	/**
	 * Base name of the properties bundle; its keys must match the field names below exactly for a
	 * field to receive text.
	 */
	private static final String BUNDLE_NAME = "com.velrator.common.debug.ui.images.messages";

	/**
	 * Labels for the format dialog: title, dimensions, pad, encoding choices and position.
	 */
	public static String FormatRawImagePopupMenu_TITLE;
	public static String FormatRawImageDialog_TITLE;
	public static String FormatRawImageDialog_DIMENSIONS;
	public static String FormatRawImageDialog_WIDTH;
	public static String FormatRawImageDialog_HEIGHT;
	public static String FormatRawImageDialog_SCANLINE_PAD;
	public static String FormatRawImageDialog_ENCODING;
	public static String FormatRawImageDialog_MONOCHROME;
	public static String FormatRawImageDialog_RGB;
	public static String FormatRawImageDialog_BGR;
	public static String FormatRawImageDialog_YCBCR;
	public static String FormatRawImageDialog_POSITION;
	public static String FormatRawImageDialog_TOP;
	public static String FormatRawImageDialog_BOTTOM;

	/**
	 * Zoom menu labels; the RawImageRenderingPopUpMenu group below uses the same suffixes under
	 * its own prefix, so each of its fields needs its own key.
	 */
	public static String ImageRenderingPopUpMenu_ZOOMIN;
	public static String ImageRenderingPopUpMenu_ZOOMOUT;
	public static String ImageRenderingPopUpMenu_RESETZOOM;
	public static String ImageRenderingPopUpMenu_ZOOMRATE;
	public static String ImageRenderingPopUpMenu_ZOOM100;
	public static String ImageRenderingPopUpMenu_ZOOM200;
	public static String ImageRenderingPopUpMenu_ZOOM400;
	public static String ImageRenderingPopUpMenu_ZOOM800;
	/* RawImageRenderingPopUpMenu */
	public static String RawImageRenderingPopUpMenu_ZOOMIN;
	public static String RawImageRenderingPopUpMenu_ZOOMOUT;
	public static String RawImageRenderingPopUpMenu_RESETZOOM;
	public static String RawImageRenderingPopUpMenu_ZOOMRATE;
	public static String RawImageRenderingPopUpMenu_ZOOM100;
	public static String RawImageRenderingPopUpMenu_ZOOM200;
	public static String RawImageRenderingPopUpMenu_ZOOM400;
	public static String RawImageRenderingPopUpMenu_ZOOM800;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, RawImageMessages.class);
	}
}
