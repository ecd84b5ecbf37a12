/*
 * Immutable pair of project folder and project path, as returned by IServer.getProjectDetails.
 */
package com.velrator.common.is.service;

public class ProjectDetails {
	private String projectFolder;
	private String projectPath;
	public ProjectDetails(String projectFolder, String projectPath) {
		this.projectFolder = projectFolder;
		this.projectPath = projectPath;
	}
	public String getProjectFolder() {
		return projectFolder;
	}
	public String getProjectPath() {
		return projectPath;
	}

}
