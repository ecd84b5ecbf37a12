/*
 * Mutable options object passed to IServer.downloadLoadmodule, naming a file, an offset, which
 * parts to load and a core. Each field starts with a default, and the setters store whatever they
 * get without checks, so null can be set.
 */
package com.velrator.common.is.service;

public class DownloadModuleDetails {

	private String filePath = ""; //$NON-NLS-1$
	/**
	 * The offset is held as text, so no parsing or range check happens in this class.
	 */
	private String offset = "0"; //$NON-NLS-1$
	/**
	 * Image and symbol loading both stay on until a caller switches them off.
	 */
	private boolean loadImage = true;
	private boolean loadSymbols = true;
	private String core = ""; //$NON-NLS-1$

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getOffset() {
		return offset;
	}

	public void setOffset(String offset) {
		this.offset = offset;
	}

	public boolean getLoadImage() {
		return loadImage;
	}

	public void setLoadImage(boolean enableLoadImage) {
		this.loadImage = enableLoadImage;
	}

	public boolean getLoadSymbols() {
		return loadSymbols;
	}

	public void setLoadSymbols(boolean enableLoadSymbols) {
		this.loadSymbols = enableLoadSymbols;
	}

	public String getCore() {
		return core;
	}

	public void setCore(String core) {
		this.core = core;
	}
}
