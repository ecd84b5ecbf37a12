package com.velrator.stubs.is;

import com.velrator.common.is.service.BuildConfigurationDetails;
import com.velrator.common.is.service.DebugConfigurationDetails;
import com.velrator.common.is.service.DownloadModuleDetails;
import com.velrator.common.is.service.ExpressionInfoDetails;
import com.velrator.common.is.service.IBreakpointDetails;
import com.velrator.common.is.service.IClient;
import com.velrator.common.is.service.IFeatureProviderManager;
import com.velrator.common.is.service.IReminder;
import com.velrator.common.is.service.IServer;
import com.velrator.common.is.service.ITimeElapsedEventListener;
import com.velrator.common.is.service.ProjectDetails;
import com.velrator.common.is.service.ReminderManager;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the IDE's debugger and project integration, which the integration service drives through
 * {@link IServer} and {@link IFeatureProviderManager}. A plain in-memory model: projects with their build
 * configurations, debug configurations, and debug sessions of a little-endian target whose program has a few
 * global variables and registers. What a command creates or sets, the matching query returns; unknown names
 * and session ids answer null or false.
 */
public class StandInServer implements IServer, IFeatureProviderManager, ITimeElapsedEventListener {

	/** toolchains installed in the stand-in IDE, with their versions */
	private static final Map<String, String[]> TOOLCHAINS = Map.of("GCC", new String[] { "13.2", "14.1" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"LLVM", new String[] { "18.1" }); //$NON-NLS-1$ //$NON-NLS-2$

	/** devices known to the stand-in IDE: device family, device group, devices */
	private static final Map<String, Map<String, String[]>> DEVICES = Map.of("RX", //$NON-NLS-1$
			Map.of("RX100", new String[] { "R5F51001", "R5F51002" }), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"RL78", Map.of("RL78G1", new String[] { "R5F10001" })); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/** the pins of every device group */
	private static final int PINS_PER_GROUP = 64;

	/** trace and timer providers */
	private static final Map<String, String> TRACE_PROVIDERS = Map.of("com.velrator.stubs.is.trace", //$NON-NLS-1$
			"Stand-in trace"); //$NON-NLS-1$
	private static final Map<String, String> TIMER_PROVIDERS = Map.of(
			"com.velrator.cdt.is.dsf.scripting.debugStatusTimer", "Debug Status Timer"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final String RUN_TIMER = "Run time"; //$NON-NLS-1$

	private static final String CONFIG_DEBUG = "Debug"; //$NON-NLS-1$
	private static final String CONFIG_RELEASE = "Release"; //$NON-NLS-1$

	private static class Configuration {
		final Map<String, String> options = new LinkedHashMap<>();
		final Set<String> includePaths = new LinkedHashSet<>();
		final Set<String> libraries = new LinkedHashSet<>();
		final Set<String> excluded = new LinkedHashSet<>();
		String toolchain = "GCC"; //$NON-NLS-1$
		String toolchainVersion = TOOLCHAINS.get("GCC")[0]; //$NON-NLS-1$
		boolean built;

		Configuration copy() {
			Configuration copy = new Configuration();
			copy.options.putAll(options);
			copy.includePaths.addAll(includePaths);
			copy.libraries.addAll(libraries);
			copy.excluded.addAll(excluded);
			copy.toolchain = toolchain;
			copy.toolchainVersion = toolchainVersion;
			return copy;
		}
	}

	private static class Project {
		final String path;
		final String deviceFamily;
		final String deviceGroup;
		final Map<String, Configuration> configurations = new LinkedHashMap<>();
		final Set<String> files = new LinkedHashSet<>();
		final Set<String> linkedFiles = new LinkedHashSet<>();
		String activeConfiguration = CONFIG_DEBUG;
		boolean open = true;
		boolean needsUpgrade;

		Project(String path, String deviceFamily, String deviceGroup) {
			this.path = path;
			this.deviceFamily = deviceFamily;
			this.deviceGroup = deviceGroup;
			configurations.put(CONFIG_DEBUG, new Configuration());
			configurations.put(CONFIG_RELEASE, new Configuration());
		}
	}

	private static class DebugConfiguration {
		final String project;
		final Map<String, String> options = new LinkedHashMap<>();
		boolean needsUpgrade;

		DebugConfiguration(String project) {
			this.project = project;
		}
	}

	/** a global variable of the target program, held in target memory */
	private static class Variable {
		final long address;
		final int size;
		final String type;

		Variable(long address, int size, String type) {
			this.address = address;
			this.size = size;
			this.type = type;
		}
	}

	private static class Session {
		final String configuration;
		final Map<Long, Byte> memory = new TreeMap<>();
		final Map<String, BigInteger> registers = new LinkedHashMap<>();
		final Map<String, Variable> variables = new LinkedHashMap<>();
		final List<String> modules = new ArrayList<>();
		final Map<String, String> traceSettings = new LinkedHashMap<>();
		final List<String> traceRecords = new ArrayList<>();
		final List<String> runTimes = new ArrayList<>();
		boolean suspended = true;
		long resumedAt;

		Session(String configuration) {
			this.configuration = configuration;
			reset();
			variables.put("counter", new Variable(0x1000, 4, "int")); //$NON-NLS-1$ //$NON-NLS-2$
			variables.put("ratio", new Variable(0x1008, 8, "double")); //$NON-NLS-1$ //$NON-NLS-2$
			variables.put("label", new Variable(0x1010, 16, "char [16]")); //$NON-NLS-1$ //$NON-NLS-2$
			traceSettings.put("mode", "fill-until-full"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		void reset() {
			for (String register : new String[] { "pc", "sp", "r0", "r1" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				registers.put("$" + register, BigInteger.ZERO); //$NON-NLS-1$
			}
			registers.put("$sp", BigInteger.valueOf(0x8000)); //$NON-NLS-1$
		}

		byte[] read(long address, int length) {
			byte[] bytes = new byte[length];
			for (int i = 0; i < length; i++) {
				bytes[i] = memory.getOrDefault(address + i, (byte) 0);
			}
			return bytes;
		}

		void write(long address, byte[] bytes) {
			for (int i = 0; i < bytes.length; i++) {
				memory.put(address + i, bytes[i]);
			}
		}

		/** the target executes: the program counter moves on and the trace records it */
		void execute(long bytes) {
			BigInteger pc = registers.get("$pc").add(BigInteger.valueOf(bytes)); //$NON-NLS-1$
			registers.put("$pc", pc); //$NON-NLS-1$
			traceRecords.add("pc=0x" + pc.toString(16)); //$NON-NLS-1$
		}
	}

	private static class Breakpoint implements IBreakpointDetails {
		final int index;
		final BreakpointType type;
		final boolean temporary;
		final String location;

		Breakpoint(int index, BreakpointType type, boolean temporary, String location) {
			this.index = index;
			this.type = type;
			this.temporary = temporary;
			this.location = location;
		}

		@Override
		public int getIndex() {
			return index;
		}

		@Override
		public boolean isEnabled() {
			return true;
		}

		@Override
		public BreakpointType getType() {
			return type;
		}

		@Override
		public boolean isTemporary() {
			return temporary;
		}

		@Override
		public String getLocation() {
			return location;
		}
	}

	private final Map<String, Project> projects = new LinkedHashMap<>();
	private final Map<String, DebugConfiguration> debugConfigurations = new LinkedHashMap<>();
	private final Map<String, Session> sessions = new LinkedHashMap<>();
	private final List<Breakpoint> breakpoints = new ArrayList<>();
	private final List<IClient> clients = new CopyOnWriteArrayList<>();
	private final ReminderManager reminderManager = new ReminderManager(this);
	private int nextSessionId = 1;
	private int nextBreakpointIndex = 1;
	private boolean skipAllBreakpoints;
	private String traceProvider;
	private String timerProvider;

	private Configuration configuration(String projectName, String configurationName) {
		Project project = projects.get(projectName);
		return project != null ? project.configurations.get(configurationName) : null;
	}

	/** applies a change to one configuration, or to all configurations when the name is null */
	private Boolean change(String projectName, String configurationName, java.util.function.Predicate<Configuration> change) {
		Project project = projects.get(projectName);
		if (project == null || (configurationName != null && !project.configurations.containsKey(configurationName))) {
			return false;
		}
		boolean changed = false;
		for (Map.Entry<String, Configuration> entry : project.configurations.entrySet()) {
			if (configurationName == null || configurationName.equals(entry.getKey())) {
				changed |= change.test(entry.getValue());
			}
		}
		return changed;
	}

	private static String[] names(Set<String> names) {
		return names.toArray(new String[0]);
	}

	// ---------------------------------------------------------------- projects

	@Override
	public synchronized String[] getToolChains() {
		return names(TOOLCHAINS.keySet());
	}

	@Override
	public synchronized String getProjectName(String projectPath) {
		return projects.entrySet().stream().filter(entry -> entry.getValue().path.equals(projectPath))
				.map(Map.Entry::getKey).findFirst().orElse(null);
	}

	@Override
	public synchronized String[] getProjectNames() {
		return names(projects.keySet());
	}

	@Override
	public synchronized String getDeviceGroup(String projectName) {
		Project project = projects.get(projectName);
		return project != null ? project.deviceGroup : null;
	}

	@Override
	public synchronized Boolean isProjectExists(String projectName) {
		return projects.containsKey(projectName);
	}

	@Override
	public synchronized Boolean isProjectOpen(String projectName) {
		Project project = projects.get(projectName);
		return project != null ? project.open : null;
	}

	@Override
	public synchronized Boolean openProject(String projectName) {
		Project project = projects.get(projectName);
		if (project == null) {
			return false;
		}
		project.open = true;
		return true;
	}

	@Override
	public synchronized Boolean deleteProject(String projectName, boolean deleteContents) {
		debugConfigurations.values().removeIf(config -> config.project.equals(projectName));
		return projects.remove(projectName) != null;
	}

	@Override
	public synchronized Boolean createProject(String projectName, Map<String, String> properties) {
		if (projectName == null || projects.containsKey(projectName)) {
			return false;
		}
		String family = properties.getOrDefault("deviceFamily", "RX"); //$NON-NLS-1$ //$NON-NLS-2$
		Map<String, String[]> groups = DEVICES.get(family);
		if (groups == null) {
			return false;
		}
		String group = properties.getOrDefault("deviceGroup", groups.keySet().iterator().next()); //$NON-NLS-1$
		String path = properties.getOrDefault("location", "/workspace/" + projectName); //$NON-NLS-1$ //$NON-NLS-2$
		Project project = new Project(path, family, group);
		String toolchain = properties.get("toolchain"); //$NON-NLS-1$
		if (toolchain != null) {
			if (!TOOLCHAINS.containsKey(toolchain)) {
				return false;
			}
			for (Configuration configuration : project.configurations.values()) {
				configuration.toolchain = toolchain;
				configuration.toolchainVersion = TOOLCHAINS.get(toolchain)[0];
			}
		}
		project.files.add("src/main.c"); //$NON-NLS-1$
		projects.put(projectName, project);
		debugConfigurations.put(projectName + " " + CONFIG_DEBUG, new DebugConfiguration(projectName)); //$NON-NLS-1$
		return true;
	}

	@Override
	public synchronized Boolean refreshProject(String projectName) {
		return projects.containsKey(projectName);
	}

	@Override
	public synchronized Boolean importProject(String projectPath) {
		String name = projectPath.replaceAll(".*[/\\\\]", ""); //$NON-NLS-1$ //$NON-NLS-2$
		if (name.isEmpty() || !createProject(name, Map.of("location", projectPath))) { //$NON-NLS-1$
			return false;
		}
		// a project made by an older version of the IDE
		projects.get(name).needsUpgrade = true;
		debugConfigurations.get(name + " " + CONFIG_DEBUG).needsUpgrade = true; //$NON-NLS-1$
		return true;
	}

	@Override
	public synchronized ProjectDetails getProjectDetails(String projectName) {
		Project project = projects.get(projectName);
		if (project == null) {
			return null;
		}
		int slash = project.path.lastIndexOf('/');
		return new ProjectDetails(slash > 0 ? project.path.substring(0, slash) : project.path, project.path);
	}

	@Override
	public synchronized String[] getBuildConfigurationNames(String projectName) {
		Project project = projects.get(projectName);
		return project != null ? names(project.configurations.keySet()) : null;
	}

	@Override
	public synchronized BuildConfigurationDetails getBuildConfigurationDetails(String projectName,
			String configurationName) {
		if (configuration(projectName, configurationName) == null) {
			return null;
		}
		return new BuildConfigurationDetails(projectName + ".elf", //$NON-NLS-1$
				projects.get(projectName).path + "/" + configurationName); //$NON-NLS-1$
	}

	@Override
	public synchronized String getActiveBuildConfigurationName(String projectName) {
		Project project = projects.get(projectName);
		return project != null ? project.activeConfiguration : null;
	}

	@Override
	public synchronized Boolean setActiveBuildConfiguration(String projectName, String configurationName) {
		if (configuration(projectName, configurationName) == null) {
			return false;
		}
		projects.get(projectName).activeConfiguration = configurationName;
		return true;
	}

	@Override
	public synchronized Boolean createNewConfiguration(String projectName, String configurationName,
			String baseConfigurationName) {
		Configuration base = configuration(projectName, baseConfigurationName);
		if (base == null || projects.get(projectName).configurations.containsKey(configurationName)) {
			return false;
		}
		projects.get(projectName).configurations.put(configurationName, base.copy());
		return true;
	}

	@Override
	public synchronized Boolean isFileExistInProject(String projectName, String filePath) {
		Project project = projects.get(projectName);
		return project != null ? project.files.contains(filePath) : null;
	}

	@Override
	public synchronized Boolean isLinkedFile(String projectName, String filePath) {
		Project project = projects.get(projectName);
		return project != null ? project.linkedFiles.contains(filePath) : null;
	}

	@Override
	public synchronized Boolean removeLinkedFile(String projectName, String filePath) {
		Project project = projects.get(projectName);
		if (project == null || !project.linkedFiles.remove(filePath)) {
			return false;
		}
		return project.files.remove(filePath);
	}

	@Override
	public synchronized String[] getAllFiles(String projectName) {
		Project project = projects.get(projectName);
		return project != null ? names(project.files) : null;
	}

	@Override
	public synchronized Boolean addIncludePath(String projectName, String configurationName, String path) {
		return change(projectName, configurationName, config -> config.includePaths.add(path));
	}

	@Override
	public synchronized Boolean addIncludePathAll(String projectName, String path) {
		return change(projectName, null, config -> config.includePaths.add(path));
	}

	@Override
	public synchronized Boolean removeIncludePath(String projectName, String configurationName, String path) {
		return change(projectName, configurationName, config -> config.includePaths.remove(path));
	}

	@Override
	public synchronized Boolean removeIncludePathAll(String projectName, String path) {
		return change(projectName, null, config -> config.includePaths.remove(path));
	}

	@Override
	public synchronized Boolean addLibraryFile(String projectName, String configurationName, String path) {
		return change(projectName, configurationName, config -> config.libraries.add(path));
	}

	@Override
	public synchronized Boolean addLibraryFileAll(String projectName, String path) {
		return change(projectName, null, config -> config.libraries.add(path));
	}

	@Override
	public synchronized Boolean removeLibraryFile(String projectName, String configurationName, String path) {
		return change(projectName, configurationName, config -> config.libraries.remove(path));
	}

	@Override
	public synchronized Boolean removeLibraryFileAll(String projectName, String path) {
		return change(projectName, null, config -> config.libraries.remove(path));
	}

	/** includes or excludes a file of the project in one configuration, or in all when the name is null */
	private Boolean setExcluded(String projectName, String configurationName, String filePath, boolean excluded) {
		Project project = projects.get(projectName);
		if (project == null || !project.files.contains(filePath)
				|| (configurationName != null && !project.configurations.containsKey(configurationName))) {
			return false;
		}
		change(projectName, configurationName,
				config -> excluded ? config.excluded.add(filePath) : config.excluded.remove(filePath));
		return true;
	}

	@Override
	public synchronized Boolean includeSourceFile(String projectName, String configurationName, String filePath) {
		return setExcluded(projectName, configurationName, filePath, false);
	}

	@Override
	public synchronized Boolean includeSourceFileAll(String projectName, String filePath) {
		return setExcluded(projectName, null, filePath, false);
	}

	@Override
	public synchronized Boolean excludeSourceFile(String projectName, String configurationName, String filePath) {
		return setExcluded(projectName, configurationName, filePath, true);
	}

	@Override
	public synchronized Boolean excludeSourceFileAll(String projectName, String filePath) {
		return setExcluded(projectName, null, filePath, true);
	}

	@Override
	public synchronized Boolean createVirtualFolder(String projectName, String folderPath) {
		Project project = projects.get(projectName);
		return project != null && project.files.add(folderPath + "/"); //$NON-NLS-1$
	}

	@Override
	public synchronized Boolean createLinkedSourceFile(String projectName, String linkName, String targetFile) {
		Project project = projects.get(projectName);
		if (project == null || !project.files.add(linkName)) {
			return false;
		}
		return project.linkedFiles.add(linkName);
	}

	@Override
	public synchronized Boolean includeSourceFolder(String projectName, String configurationName, String folderPath) {
		Project project = projects.get(projectName);
		if (project == null) {
			return false;
		}
		String prefix = folderPath.endsWith("/") ? folderPath : folderPath + "/"; //$NON-NLS-1$ //$NON-NLS-2$
		return change(projectName, configurationName, config -> config.excluded.removeIf(file -> file.startsWith(prefix)))
				|| configuration(projectName, configurationName) != null;
	}

	@Override
	public synchronized Boolean setToolOption(String projectName, String configurationName, String toolName,
			String optionId, String optionValue) {
		Configuration config = configuration(projectName, configurationName);
		if (config == null) {
			return false;
		}
		config.options.put(toolName + "/" + optionId, optionValue); //$NON-NLS-1$
		return true;
	}

	@Override
	public synchronized String getToolOptionValue(String projectName, String configurationName, String toolName,
			String optionId) {
		Configuration config = configuration(projectName, configurationName);
		return config != null ? config.options.get(toolName + "/" + optionId) : null; //$NON-NLS-1$
	}

	@Override
	public synchronized String getToolOptionId(String projectName, String contextId, String toolName) {
		// option ids of the stand-in's tools are the tool's name and the option's context
		return projects.containsKey(projectName) ? toolName.toLowerCase() + ".option." + contextId : null; //$NON-NLS-1$
	}

	@Override
	public synchronized String getDeviceGroupList(String deviceFamily) {
		Map<String, String[]> groups = DEVICES.get(deviceFamily);
		return groups != null ? String.join(",", new java.util.TreeSet<>(groups.keySet())) : null; //$NON-NLS-1$
	}

	@Override
	public synchronized String getDeviceGroupPinList(String deviceFamily, String deviceGroup) {
		Map<String, String[]> groups = DEVICES.get(deviceFamily);
		if (groups == null || !groups.containsKey(deviceGroup)) {
			return null;
		}
		return Integer.toString(PINS_PER_GROUP);
	}

	@Override
	public synchronized String getDeviceNameList(String deviceFamily, String deviceGroup) {
		Map<String, String[]> groups = DEVICES.get(deviceFamily);
		String[] devices = groups != null ? groups.get(deviceGroup) : null;
		return devices != null ? String.join(",", devices) : null; //$NON-NLS-1$
	}

	@Override
	public synchronized Boolean build(String projectName, String configurationName) {
		Configuration config = configuration(projectName, configurationName);
		if (config == null) {
			return null;
		}
		config.built = true;
		return true;
	}

	@Override
	public synchronized Boolean clean(String projectName, String configurationName) {
		Configuration config = configuration(projectName, configurationName);
		if (config == null) {
			return null;
		}
		config.built = false;
		return true;
	}

	@Override
	public synchronized Boolean buildAll(String projectName) {
		return change(projectName, null, config -> config.built = true);
	}

	@Override
	public synchronized Boolean buildProject(String projectName, String configName, boolean build, boolean deep) {
		return build(projectName, configName);
	}

	@Override
	public synchronized Boolean buildFile(String projectName, String filePath, boolean build, boolean deep) {
		Project project = projects.get(projectName);
		return project != null && project.files.contains(filePath)
				&& !project.configurations.get(project.activeConfiguration).excluded.contains(filePath);
	}

	// ---------------------------------------------------------------- debug configurations and sessions

	@Override
	public synchronized String[] getDebugConfigurationNames() {
		return names(debugConfigurations.keySet());
	}

	@Override
	public synchronized DebugConfigurationDetails getDebugConfigurationDetails(String configName) {
		DebugConfiguration config = debugConfigurations.get(configName);
		if (config == null) {
			return null;
		}
		Project project = projects.get(config.project);
		return new DebugConfigurationDetails(config.project,
				project.path + "/" + CONFIG_DEBUG + "/" + config.project + ".elf"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	public synchronized String getDebugConfigurationOption(String configurationName, String optionId) {
		DebugConfiguration config = debugConfigurations.get(configurationName);
		return config != null ? config.options.get(optionId) : null;
	}

	@Override
	public synchronized Boolean setDebugConfigurationOption(String configurationName, String optionId,
			String optionValue) {
		DebugConfiguration config = debugConfigurations.get(configurationName);
		if (config == null) {
			return false;
		}
		config.options.put(optionId, optionValue);
		return true;
	}

	@Override
	public synchronized String launchDebugSession(String configurationName) {
		return launchDebugSession(configurationName, false);
	}

	@Override
	public synchronized String launchDebugSession(String configurationName, boolean exitSession) {
		if (!debugConfigurations.containsKey(configurationName)) {
			return null;
		}
		String id = Integer.toString(nextSessionId++);
		sessions.put(id, new Session(configurationName));
		return id;
	}

	@Override
	public synchronized Boolean downloadLoadmodule(String sessionId, DownloadModuleDetails details, boolean reset) {
		Session session = sessions.get(sessionId);
		if (session == null) {
			return false;
		}
		if (reset) {
			session.modules.clear();
		}
		session.modules.add(details != null ? details.getFilePath() : session.configuration);
		session.reset();
		return true;
	}

	@Override
	public Boolean terminateDebugSession(String sessionId) {
		synchronized (this) {
			if (sessions.remove(sessionId) == null) {
				return null;
			}
		}
		for (IReminder reminder : reminderManager.getReminders(sessionId)) {
			reminderManager.removeReminder(reminder.getName());
		}
		return true;
	}

	/** changes the run state of a session and tells the clients */
	private Boolean setSuspended(String sessionId, boolean suspended, long executed) {
		synchronized (this) {
			Session session = sessions.get(sessionId);
			if (session == null) {
				return null;
			}
			if (session.suspended == suspended && executed == 0) {
				return false;
			}
			if (suspended && !session.suspended) {
				session.runTimes.add(Long.toString(System.currentTimeMillis() - session.resumedAt));
			} else if (!suspended) {
				session.resumedAt = System.currentTimeMillis();
			}
			session.suspended = suspended;
			if (executed != 0) {
				session.execute(executed);
			}
		}
		for (IClient client : clients) {
			client.targetStatusChanged(sessionId);
		}
		return true;
	}

	@Override
	public Boolean suspendDebugSession(String sessionId) {
		return setSuspended(sessionId, true, 0);
	}

	@Override
	public Boolean suspendDebugSession(String sessionId, String target) {
		return setSuspended(sessionId, true, 0);
	}

	@Override
	public Boolean resumeDebugSession(String sessionId) {
		return setSuspended(sessionId, false, 0);
	}

	@Override
	public Boolean resumeDebugSession(String sessionId, boolean wait) {
		return setSuspended(sessionId, false, 0);
	}

	@Override
	public Boolean resumeDebugSession(String sessionId, boolean wait, String target) {
		return setSuspended(sessionId, false, 0);
	}

	@Override
	public synchronized Boolean resetDebugSession(String sessionId) {
		Session session = sessions.get(sessionId);
		if (session == null) {
			return null;
		}
		session.reset();
		return true;
	}

	@Override
	public synchronized String getDebugSessionStatus(String sessionId) {
		Session session = sessions.get(sessionId);
		if (session == null) {
			return null;
		}
		return session.suspended ? "suspended" : "running"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public synchronized Boolean isDebugSessionSuspended(String sessionId) {
		Session session = sessions.get(sessionId);
		return session != null ? session.suspended : null;
	}

	@Override
	public synchronized Boolean isDebugSessionSuspended(String sessionId, String target) {
		return isDebugSessionSuspended(sessionId);
	}

	/** a step runs a suspended target by one instruction (2 bytes) or one source line (8 bytes) */
	private Boolean step(String sessionId, SteppingMode mode) {
		if (!Boolean.TRUE.equals(isDebugSessionSuspended(sessionId))) {
			return false;
		}
		return setSuspended(sessionId, true, mode == SteppingMode.INSTRUCTION ? 2 : 8);
	}

	@Override
	public Boolean stepIn(String sessionId, SteppingMode mode) {
		return step(sessionId, mode);
	}

	@Override
	public Boolean stepOut(String sessionId, SteppingMode mode) {
		return step(sessionId, mode);
	}

	@Override
	public Boolean stepOver(String sessionId, SteppingMode mode) {
		return step(sessionId, mode);
	}

	// ---------------------------------------------------------------- breakpoints

	private synchronized int addBreakpoint(String location, BreakpointType type, boolean temporary) {
		for (Breakpoint breakpoint : breakpoints) {
			if (breakpoint.location.equals(location)) {
				return -1;
			}
		}
		Breakpoint breakpoint = new Breakpoint(nextBreakpointIndex++, type, temporary, location);
		breakpoints.add(breakpoint);
		return breakpoint.index;
	}

	private synchronized Boolean removeBreakpoint(String location) {
		return breakpoints.removeIf(breakpoint -> breakpoint.location.equals(location));
	}

	private static String addressLocation(BigInteger address) {
		return "0x" + address.toString(16); //$NON-NLS-1$
	}

	@Override
	public Boolean addLineBreakpoint(String filePath, BigInteger lineNumber) {
		return addBreakpoint(filePath + ":" + lineNumber, BreakpointType.REGULAR, false) != -1; //$NON-NLS-1$
	}

	@Override
	public Boolean addAddressBreakpoint(BigInteger address) {
		return addBreakpoint(addressLocation(address), BreakpointType.REGULAR, false) != -1;
	}

	@Override
	public int addAddressBreakpoint(BigInteger address, BreakpointType type, boolean temporary) {
		return addBreakpoint(addressLocation(address), type, temporary);
	}

	@Override
	public Boolean addFunctionBreakpoint(String functionName) {
		return addBreakpoint(functionName, BreakpointType.REGULAR, false) != -1;
	}

	@Override
	public Boolean removeLineBreakpoint(String filePath, BigInteger lineNumber) {
		return removeBreakpoint(filePath + ":" + lineNumber); //$NON-NLS-1$
	}

	@Override
	public Boolean removeAddressBreakpoint(BigInteger address) {
		return removeBreakpoint(addressLocation(address));
	}

	@Override
	public Boolean removeFunctionBreakpoint(String functionName) {
		return removeBreakpoint(functionName);
	}

	@Override
	public synchronized Boolean removeAllBreakpoints() {
		breakpoints.clear();
		return true;
	}

	@Override
	public synchronized List<IBreakpointDetails> getAllBreakpoints() {
		return new ArrayList<>(breakpoints);
	}

	@Override
	public synchronized Boolean skipAllBreakpoints(boolean skip) {
		skipAllBreakpoints = skip;
		return true;
	}

	// ---------------------------------------------------------------- memory, registers and expressions

	@Override
	public synchronized byte[] readMemory(String sessionId, BigInteger address, int numberOfUnits) {
		Session session = sessions.get(sessionId);
		return session != null ? session.read(address.longValue(), numberOfUnits) : null;
	}

	@Override
	public synchronized Boolean writeMemory(String sessionId, BigInteger address, int unitSize, byte[] value) {
		Session session = sessions.get(sessionId);
		if (session == null || value.length < unitSize) {
			return false;
		}
		session.write(address.longValue(), java.util.Arrays.copyOf(value, unitSize));
		return true;
	}

	@Override
	public synchronized Boolean isBigEndianTarget(String sessionId) {
		return sessions.containsKey(sessionId) ? false : null;
	}

	private ByteBuffer variableBytes(Session session, Variable variable) {
		return ByteBuffer.wrap(session.read(variable.address, variable.size)).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** the integer value of a register, of an address-of expression or of a variable */
	private BigInteger integer(String sessionId, String expression, boolean unsigned) {
		Session session = sessions.get(sessionId);
		if (session == null) {
			return null;
		}
		if (session.registers.containsKey(expression)) {
			return session.registers.get(expression);
		}
		if (expression.startsWith("&(") && expression.endsWith(")")) { //$NON-NLS-1$ //$NON-NLS-2$
			Variable variable = session.variables.get(expression.substring(2, expression.length() - 1));
			return variable != null ? BigInteger.valueOf(variable.address) : null;
		}
		Variable variable = session.variables.get(expression);
		if (variable == null || !"int".equals(variable.type)) { //$NON-NLS-1$
			return null;
		}
		int value = variableBytes(session, variable).getInt();
		return unsigned ? BigInteger.valueOf(Integer.toUnsignedLong(value)) : BigInteger.valueOf(value);
	}

	@Override
	public synchronized BigInteger getExpressionI(String sessionId, String expression) {
		return integer(sessionId, expression, false);
	}

	@Override
	public synchronized BigInteger getExpressionI(String sessionId, String expression, String option) {
		return integer(sessionId, expression, false);
	}

	@Override
	public synchronized BigInteger getExpressionUI(String sessionId, String expression) {
		return integer(sessionId, expression, true);
	}

	@Override
	public synchronized String getExpressionS(String sessionId, String expression) {
		Session session = sessions.get(sessionId);
		Variable variable = session != null ? session.variables.get(expression) : null;
		if (variable == null) {
			BigInteger value = session != null ? integer(sessionId, expression, false) : null;
			return value != null ? value.toString() : null;
		}
		switch (variable.type) {
		case "int": //$NON-NLS-1$
			return Integer.toString(variableBytes(session, variable).getInt());
		case "double": //$NON-NLS-1$
			return Double.toString(variableBytes(session, variable).getDouble());
		default:
			String text = new String(session.read(variable.address, variable.size), StandardCharsets.US_ASCII);
			int end = text.indexOf('\0');
			return end >= 0 ? text.substring(0, end) : text;
		}
	}

	@Override
	public synchronized Double getExpressionF(String sessionId, String expression) {
		Session session = sessions.get(sessionId);
		Variable variable = session != null ? session.variables.get(expression) : null;
		if (variable == null || !"double".equals(variable.type)) { //$NON-NLS-1$
			return null;
		}
		return variableBytes(session, variable).getDouble();
	}

	@Override
	public synchronized ExpressionInfoDetails getExpressionInfo(String sessionId, String expression) {
		Session session = sessions.get(sessionId);
		Variable variable = session != null ? session.variables.get(expression) : null;
		if (variable == null) {
			return null;
		}
		return new ExpressionInfoDetails(variable.size, variable.type, getExpressionS(sessionId, expression));
	}

	@Override
	public synchronized Boolean setExpressionI(String sessionId, String expression, BigInteger value) {
		Session session = sessions.get(sessionId);
		if (session == null) {
			return false;
		}
		if (session.registers.containsKey(expression)) {
			session.registers.put(expression, value);
			return true;
		}
		Variable variable = session.variables.get(expression);
		if (variable == null || !"int".equals(variable.type)) { //$NON-NLS-1$
			return false;
		}
		session.write(variable.address,
				ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value.intValue()).array());
		return true;
	}

	@Override
	public synchronized Boolean setExpressionS(String sessionId, String expression, String value) {
		Session session = sessions.get(sessionId);
		Variable variable = session != null ? session.variables.get(expression) : null;
		if (variable == null || !variable.type.startsWith("char") || value.length() >= variable.size) { //$NON-NLS-1$
			return false;
		}
		session.write(variable.address,
				java.util.Arrays.copyOf(value.getBytes(StandardCharsets.US_ASCII), variable.size));
		return true;
	}

	@Override
	public synchronized Boolean setExpressionF(String sessionId, String expression, Double value) {
		Session session = sessions.get(sessionId);
		Variable variable = session != null ? session.variables.get(expression) : null;
		if (variable == null || !"double".equals(variable.type)) { //$NON-NLS-1$
			return false;
		}
		session.write(variable.address,
				ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(value).array());
		return true;
	}

	@Override
	public synchronized Boolean executeDebugCommand(String sessionId, String commandOption) {
		return executeDebugCommandWithResult(sessionId, commandOption) != null;
	}

	/** commands: "monitor reset", "monitor skip_continue", "-exec-continue" and "print <expression>" */
	@Override
	public String executeDebugCommandWithResult(String sessionId, String commandOption) {
		synchronized (this) {
			Session session = sessions.get(sessionId);
			if (session == null) {
				return null;
			}
			if (commandOption.startsWith("print ")) { //$NON-NLS-1$
				return getExpressionS(sessionId, commandOption.substring(6).trim());
			}
			if ("monitor reset".equals(commandOption)) { //$NON-NLS-1$
				session.reset();
				return ""; //$NON-NLS-1$
			}
			if ("monitor skip_continue".equals(commandOption)) { //$NON-NLS-1$
				return ""; //$NON-NLS-1$
			}
			if (!"-exec-continue".equals(commandOption)) { //$NON-NLS-1$
				return null;
			}
		}
		resumeDebugSession(sessionId);
		return ""; //$NON-NLS-1$
	}

	@Override
	public synchronized Boolean executeDebugScript(String sessionId, String path) {
		if (!sessions.containsKey(sessionId)) {
			return null;
		}
		try {
			for (String command : java.nio.file.Files.readAllLines(java.nio.file.Path.of(path))) {
				if (!command.isBlank() && !executeDebugCommand(sessionId, command.trim())) {
					return false;
				}
			}
			return true;
		} catch (java.io.IOException e) {
			return false;
		}
	}

	@Override
	public synchronized String getGlobalVariables(String sessionId) {
		Session session = sessions.get(sessionId);
		return session != null ? String.join(",", session.variables.keySet()) : null; //$NON-NLS-1$
	}

	@Override
	public synchronized String getSourceLineAddress(String sessionOrProject, String sourceFile, int lineNumber) {
		if (!sessions.containsKey(sessionOrProject) && !projects.containsKey(sessionOrProject)) {
			return null;
		}
		// the stand-in's program: code from 0x100, 8 bytes a source line
		return "0x" + Long.toHexString(0x100 + 8L * lineNumber); //$NON-NLS-1$
	}

	@Override
	public synchronized Integer getVariableSize(String sessionId, String variableName) {
		Session session = sessions.get(sessionId);
		Variable variable = session != null ? session.variables.get(variableName) : null;
		return variable != null ? variable.size : null;
	}

	@Override
	public synchronized String getVariableType(String sessionId, String variableName) {
		Session session = sessions.get(sessionId);
		Variable variable = session != null ? session.variables.get(variableName) : null;
		return variable != null ? variable.type : null;
	}

	@Override
	public synchronized Boolean isMulticoreDevice(String configName) {
		return debugConfigurations.containsKey(configName) ? false : null;
	}

	@Override
	public synchronized Boolean doesDebugSessionExist(String sessionId) {
		return sessions.containsKey(sessionId);
	}

	// ---------------------------------------------------------------- upgrades and toolchains

	@Override
	public synchronized Boolean doesProjectNeedUpgrade(String projectName) {
		Project project = projects.get(projectName);
		return project != null && project.needsUpgrade;
	}

	@Override
	public synchronized Boolean upgradeProject(String projectName) {
		Project project = projects.get(projectName);
		if (project == null || !project.needsUpgrade) {
			return false;
		}
		project.needsUpgrade = false;
		return true;
	}

	@Override
	public synchronized Boolean doesLaunchConfigNeedUpgrade(String configName) {
		DebugConfiguration config = debugConfigurations.get(configName);
		return config != null && config.needsUpgrade;
	}

	@Override
	public synchronized Boolean upgradeLaunchConfig(String configName) {
		DebugConfiguration config = debugConfigurations.get(configName);
		if (config == null || !config.needsUpgrade) {
			return false;
		}
		config.needsUpgrade = false;
		return true;
	}

	@Override
	public synchronized String[] getAvailableToolchainVersions(String toolchainName) {
		String[] versions = TOOLCHAINS.get(toolchainName);
		return versions != null ? versions.clone() : null;
	}

	@Override
	public synchronized Boolean setToolchainVersion(String projectName, String configName, String id, String version) {
		Configuration config = configuration(projectName, configName);
		if (config == null || !id.equals(config.toolchain.toLowerCase())
				|| !List.of(TOOLCHAINS.get(config.toolchain)).contains(version)) {
			return false;
		}
		config.toolchainVersion = version;
		return true;
	}

	@Override
	public synchronized String getToolchain(String projectName, String configName) {
		Configuration config = configuration(projectName, configName);
		return config != null ? config.toolchain : null;
	}

	@Override
	public synchronized String getToolchainId(String projectName, String configName) {
		Configuration config = configuration(projectName, configName);
		return config != null ? config.toolchain.toLowerCase() : null;
	}

	@Override
	public synchronized String getToolchainVersion(String projectName, String configName) {
		Configuration config = configuration(projectName, configName);
		return config != null ? config.toolchainVersion : null;
	}

	// ---------------------------------------------------------------- clients and reminders

	@Override
	public Boolean addClient(IClient client) {
		return clients.add(client);
	}

	@Override
	public Boolean removeClient(IClient client) {
		return clients.remove(client);
	}

	@Override
	public IFeatureProviderManager getFeatureProviderManager() {
		return this;
	}

	@Override
	public synchronized String addReminder(String sessionId, String reminderName, long timeInterval) {
		if (!sessions.containsKey(sessionId) || timeInterval <= 0) {
			return "Failed"; //$NON-NLS-1$
		}
		reminderManager.removeReminder(reminderName);
		reminderManager.addReminder(sessionId, reminderName, timeInterval);
		IReminder reminder = reminderManager.getReminder(reminderName);
		if (reminder == null) {
			return "Failed"; //$NON-NLS-1$
		}
		reminder.start();
		return "OK"; //$NON-NLS-1$
	}

	@Override
	public synchronized void removeReminder(String reminderName) {
		reminderManager.removeReminder(reminderName);
	}

	@Override
	public void timeElapseEventTriggered(IReminder reminder) {
		for (IClient client : clients) {
			client.triggerTimeElapsedEvent(reminder.getName());
		}
	}

	// ---------------------------------------------------------------- trace and timers

	private Session traceSession(String sessionId) {
		return traceProvider != null ? sessions.get(sessionId) : null;
	}

	@Override
	public synchronized Map<String, String> getTraceProviders() {
		return new HashMap<>(TRACE_PROVIDERS);
	}

	@Override
	public synchronized Boolean selectTraceProvider(String providerName) {
		if (!TRACE_PROVIDERS.containsKey(providerName)) {
			return false;
		}
		traceProvider = providerName;
		return true;
	}

	@Override
	public synchronized Boolean isTraceSupported(String sessionId) {
		return sessions.containsKey(sessionId) ? traceProvider != null : null;
	}

	@Override
	public synchronized Map<String, String> getTraceSettings(String sessionId, Set<String> names) {
		Session session = traceSession(sessionId);
		if (session == null) {
			return null;
		}
		Map<String, String> settings = new LinkedHashMap<>(session.traceSettings);
		if (!names.isEmpty()) {
			settings.keySet().retainAll(names);
		}
		return settings;
	}

	@Override
	public synchronized Boolean setTraceSettings(String sessionId, Map<String, String> values) {
		Session session = traceSession(sessionId);
		if (session == null) {
			return false;
		}
		session.traceSettings.putAll(values);
		return true;
	}

	@Override
	public synchronized Map.Entry<Long, Long> getTraceRecordRange(String sessionId) {
		Session session = traceSession(sessionId);
		return session != null ? new AbstractMap.SimpleEntry<>(0L, (long) session.traceRecords.size()) : null;
	}

	@Override
	public synchronized List<String> getTraceData(String sessionId, long startIndex, long numberOfRecords,
			boolean simpleFormat) {
		Session session = traceSession(sessionId);
		if (session == null || startIndex < 0 || numberOfRecords < 0) {
			return null;
		}
		List<String> records = session.traceRecords;
		List<String> data = new ArrayList<>();
		for (long i = startIndex; i < Math.min(records.size(), startIndex + numberOfRecords); i++) {
			data.add(simpleFormat ? records.get((int) i) : i + ":" + records.get((int) i)); //$NON-NLS-1$
		}
		return data;
	}

	@Override
	public synchronized Long getTraceRecordCount(String sessionId) {
		Session session = traceSession(sessionId);
		return session != null ? (long) session.traceRecords.size() : null;
	}

	@Override
	public synchronized List<String> getTraceData(String sessionId, long startIndex, long numberOfRecords,
			Map<String, String> displayOptions) {
		return getTraceData(sessionId, startIndex, numberOfRecords,
				!"false".equals(displayOptions.get("simple"))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public synchronized Map<String, String> getTimerProviders() {
		return new HashMap<>(TIMER_PROVIDERS);
	}

	@Override
	public synchronized Boolean selectTimerProvider(String providerName) {
		if (!TIMER_PROVIDERS.containsKey(providerName)) {
			return false;
		}
		timerProvider = providerName;
		return true;
	}

	@Override
	public synchronized Boolean isTimerSupported(String sessionId) {
		return sessions.containsKey(sessionId) ? timerProvider != null : null;
	}

	@Override
	public synchronized List<String> getTimers(String sessionId) {
		return timerProvider != null && sessions.containsKey(sessionId) ? List.of(RUN_TIMER) : null;
	}

	/** the times in milliseconds that the target ran, from each resume to the next suspend */
	@Override
	public synchronized List<String> getTimeMeasurementResult(String sessionId, String timerName) {
		Session session = timerProvider != null ? sessions.get(sessionId) : null;
		return session != null && RUN_TIMER.equals(timerName) ? new ArrayList<>(session.runTimes) : null;
	}
}
