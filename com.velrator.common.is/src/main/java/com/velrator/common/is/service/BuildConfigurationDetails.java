/*
 * Immutable pair of artifact name and artifact path for one build configuration, as returned by
 * IServer.getBuildConfigurationDetails; both fields are set only in the constructor.
 */
package com.velrator.common.is.service;

public class BuildConfigurationDetails {
	private String artifactName;
	private String artifactPath;
	public String getArtifactName() {
		return artifactName;
	}
	public String getArtifactPath() {
		return artifactPath;
	}

	public BuildConfigurationDetails (String artifactName, String artifactPath) {
		this.artifactName = artifactName;
		this.artifactPath = artifactPath;
	}
}
