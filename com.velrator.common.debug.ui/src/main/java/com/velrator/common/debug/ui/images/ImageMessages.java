/*
 * Holds the strings for the image pop-up menu's zoom actions. When the class is first loaded, the
 * static block has NLS fill each public static String field from the bundle named by BUNDLE_NAME,
 * matching keys to field names.
 */
package com.velrator.common.debug.ui.images;

import org.eclipse.osgi.util.NLS;

public class ImageMessages extends NLS {
	private static final String BUNDLE_NAME = "com.velrator.common.debug.ui.images.imageMessages";//$NON-NLS-1$

	public static String ImageRenderingPopUpMenu_ZOOMIN;
	public static String ImageRenderingPopUpMenu_ZOOMOUT;
	public static String ImageRenderingPopUpMenu_RESETZOOM;
	public static String ImageRenderingPopUpMenu_ZOOMRATE;
	public static String ImageRenderingPopUpMenu_ZOOM100;
	public static String ImageRenderingPopUpMenu_ZOOM200;
	public static String ImageRenderingPopUpMenu_ZOOM400;
	public static String ImageRenderingPopUpMenu_ZOOM800;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, ImageMessages.class);
	}

}
