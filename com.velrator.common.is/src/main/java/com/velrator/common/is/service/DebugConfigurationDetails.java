/*
 * Immutable project name and program path for one debug configuration, as returned by
 * IServer.getDebugConfigurationDetails; there are no setters.
 */
package com.velrator.common.is.service;

public class DebugConfigurationDetails {
	private String projectName;
	private String programPath;
	public String getProjectName() {
		return projectName;
	}
	public String getProgramPath() {
		return programPath;
	}
	public DebugConfigurationDetails(String projectName, String programPath) {
		this.projectName = projectName;
		this.programPath = programPath;
	}
}
