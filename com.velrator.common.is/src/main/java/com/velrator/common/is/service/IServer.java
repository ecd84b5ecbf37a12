/*
 * Facade that a plug-in contributes through the integrationServer extension point;
 * ISPlugin.getServer instantiates the class of the last server element it finds, or returns null
 * after logging a CoreException. The calls cover workspace projects and build configurations,
 * builds and toolchains, debug launch and session control keyed by session id strings,
 * breakpoints, memory and expression access, client callbacks, reminders and feature providers.
 * Most results are boxed Boolean, Integer or Double values, so a null result is possible, and
 * unboxing one into a primitive throws NullPointerException.
 */
package com.velrator.common.is.service;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;

public interface IServer {
	/**
	 * Used by IBreakpointDetails.getType and by the typed addAddressBreakpoint overload.
	 */
	enum BreakpointType {
		HARDWARE, SOFTWARE, REGULAR
	}

	/**
	 * Granularity passed to stepIn, stepOut and stepOver.
	 */
	enum SteppingMode {
		INSTRUCTION, SOURCE_LINE
	}

	String[] getToolChains();

	/**
	 * Project calls identify projects by name; getProjectName and importProject are the only ones
	 * here that take a path instead.
	 */
	String getProjectName(String projectPath);

	String[] getProjectNames();

	String getDeviceGroup(String projectName);

	Boolean isProjectExists(String projectName);

	Boolean isProjectOpen(String projectName);

	Boolean openProject(String projectName);

	Boolean deleteProject(String projectName, boolean deleteContents);

	Boolean createProject(String projectName, Map<String, String> properties);

	Boolean refreshProject(String projectName);

	Boolean importProject(String projectPath);

	ProjectDetails getProjectDetails(String projectName);

	String[] getBuildConfigurationNames(String projectName);

	BuildConfigurationDetails getBuildConfigurationDetails(String projectName, String configurationName);

	String getActiveBuildConfigurationName(String projectName);

	Boolean setActiveBuildConfiguration(String projectName, String configurationName);

	Boolean createNewConfiguration(String projectName, String configurationName, String baseConfigurationName);

	Boolean isFileExistInProject(String projectName, String filePath);

	Boolean isLinkedFile(String projectName, String filePath);

	Boolean removeLinkedFile(String projectName, String filePath);

	String[] getAllFiles(String projectName);

	/**
	 * Each of these edits comes in two forms: one scoped by configurationName, and an All form
	 * that takes the same other arguments but no configuration.
	 */
	Boolean addIncludePath(String projectName, String configurationName, String path);

	Boolean addIncludePathAll(String projectName, String path);

	Boolean removeIncludePath(String projectName, String configurationName, String path);

	Boolean removeIncludePathAll(String projectName, String path);

	Boolean addLibraryFile(String projectName, String configurationName, String path);

	Boolean addLibraryFileAll(String projectName, String path);

	Boolean removeLibraryFile(String projectName, String configurationName, String path);

	Boolean removeLibraryFileAll(String projectName, String path);

	Boolean includeSourceFile(String projectName, String configurationName, String filePath);

	Boolean includeSourceFileAll(String projectName, String filePath);

	Boolean excludeSourceFile(String projectName, String configurationName, String filePath);

	Boolean excludeSourceFileAll(String projectName, String filePath);

	Boolean createVirtualFolder(String projectName, String folderPath);

	Boolean createLinkedSourceFile(String projectName, String linkName, String targetFile);

	Boolean includeSourceFolder(String projectName, String configurationName, String folderPath);

	/**
	 * Tool options are addressed by project, configuration, tool name and option id;
	 * getToolOptionId takes a context id in place of a configuration.
	 */
	Boolean setToolOption(String projectName, String configurationName, String toolName, String optionId,
			String optionValue);

	String getToolOptionValue(String projectName, String configurationName, String toolName, String optionId);

	String getToolOptionId(String projectName, String contextId, String toolName);

	String getDeviceGroupList(String projectName);

	String getDeviceGroupPinList(String projectName, String deviceGroup);

	String getDeviceNameList(String projectName, String deviceGroup);

	Boolean build(String projectName, String configurationName);

	Boolean clean(String projectName, String configurationName);

	Boolean buildAll(String projectName);

	/**
	 * buildProject and buildFile take two extra flags, build and deep, beyond what build and clean
	 * accept.
	 */
	Boolean buildProject(String projectName, String configName, boolean build, boolean deep);

	Boolean buildFile(String projectName, String filePath, boolean build, boolean deep);

	String[] getDebugConfigurationNames();

	DebugConfigurationDetails getDebugConfigurationDetails(String configName);

	String getDebugConfigurationOption(String configurationName, String optionId);

	Boolean setDebugConfigurationOption(String configurationName, String optionId, String optionValue);

	/**
	 * Returns a String, unlike most calls here; the overload adds an exitSession flag.
	 */
	String launchDebugSession(String configurationName);

	String launchDebugSession(String configurationName, boolean exitSession);

	/**
	 * Takes a DownloadModuleDetails, whose defaults apply to any field the caller left unset, plus
	 * a reset flag.
	 */
	Boolean downloadLoadmodule(String sessionId, DownloadModuleDetails details, boolean reset);

	Boolean terminateDebugSession(String sessionId);

	Boolean suspendDebugSession(String sessionId);

	/**
	 * Suspend, resume and the suspended-state check each have an overload that takes an extra
	 * target string alongside the session id.
	 */
	Boolean suspendDebugSession(String sessionId, String target);

	Boolean resumeDebugSession(String sessionId);

	Boolean resumeDebugSession(String sessionId, boolean wait);

	Boolean resumeDebugSession(String sessionId, boolean wait, String target);

	Boolean resetDebugSession(String sessionId);

	String getDebugSessionStatus(String sessionId);

	Boolean isDebugSessionSuspended(String sessionId);

	Boolean isDebugSessionSuspended(String sessionId, String target);

	Boolean stepIn(String sessionId, IServer.SteppingMode mode);

	Boolean stepOut(String sessionId, IServer.SteppingMode mode);

	Boolean stepOver(String sessionId, SteppingMode mode);

	/**
	 * Breakpoint calls take no session id. Line numbers and addresses are BigInteger, so values
	 * above Long.MAX_VALUE, such as high 64-bit addresses, can be passed.
	 */
	Boolean addLineBreakpoint(String filePath, BigInteger lineNumber);

	Boolean addAddressBreakpoint(BigInteger address);

	/**
	 * Unlike the other add methods, this overload returns a primitive int, so it cannot report a
	 * missing result as null.
	 */
	int addAddressBreakpoint(BigInteger address, IServer.BreakpointType type, boolean temporary);

	Boolean addFunctionBreakpoint(String functionName);

	Boolean removeLineBreakpoint(String filePath, BigInteger lineNumber);

	Boolean removeAddressBreakpoint(BigInteger address);

	Boolean removeFunctionBreakpoint(String functionName);

	Boolean removeAllBreakpoints();

	List<IBreakpointDetails> getAllBreakpoints();

	Boolean skipAllBreakpoints(boolean skip);

	/**
	 * readMemory takes a count of units and returns raw bytes, while writeMemory takes a unit size
	 * together with a byte array.
	 */
	byte[] readMemory(String sessionId, BigInteger address, int numberOfUnits);

	Boolean writeMemory(String sessionId, BigInteger address, int unitSize, byte[] value);

	Boolean isBigEndianTarget(String sessionId);

	BigInteger getExpressionI(String sessionId, String expression);

	BigInteger getExpressionI(String sessionId, String expression, String option);

	BigInteger getExpressionUI(String sessionId, String expression);

	String getExpressionS(String sessionId, String expression);

	Double getExpressionF(String sessionId, String expression);

	ExpressionInfoDetails getExpressionInfo(String sessionId, String expression);

	Boolean setExpressionI(String sessionId, String expression, BigInteger value);

	Boolean setExpressionS(String sessionId, String expression, String value);

	Boolean setExpressionF(String sessionId, String expression, Double value);

	/**
	 * executeDebugCommand returns only a Boolean, while executeDebugCommandWithResult returns a
	 * String instead.
	 */
	Boolean executeDebugCommand(String sessionId, String commandOption);

	String executeDebugCommandWithResult(String sessionId, String commandOption);

	Boolean executeDebugScript(String sessionId, String path);

	Boolean addClient(IClient client);

	Boolean removeClient(IClient client);

	String getGlobalVariables(String sessionId);

	Boolean doesProjectNeedUpgrade(String projectName);

	Boolean upgradeProject(String projectName);

	Boolean doesLaunchConfigNeedUpgrade(String configName);

	Boolean upgradeLaunchConfig(String configName);

	String[] getAvailableToolchainVersions(String toolchainName);

	Boolean setToolchainVersion(String projectName, String configName, String id, String version);

	String getToolchain(String projectName, String configName);

	String getToolchainId(String projectName, String configName);

	String getToolchainVersion(String projectName, String configName);

	String getSourceLineAddress(String projectName, String sourceFile, int lineNumber);

	Integer getVariableSize(String sessionId, String variableName);

	String getVariableType(String sessionId, String variableName);

	Boolean isMulticoreDevice(String sessionId);
	
	Boolean doesDebugSessionExist(String sessionId);

	IFeatureProviderManager getFeatureProviderManager();

	/**
	 * Takes the same parameters as IReminderManager.addReminder, but returns a String where that
	 * method returns void.
	 */
	public String addReminder(String sessionId, String reminderName, long timeInterval);

	public void removeReminder(String reminderName);
}
