/*
 * Exercises the support-files service found in the running platform: extraction of single targets
 * and of groups into a base folder, the extract application, and the string variables that resolve
 * base, target and group locations. Before every test a new empty temporary folder is set as the
 * base in the instance preferences, so files extracted by one test are never seen by the next. The
 * target and group ids in the constants belong to another bundle, and the tests check its results
 * through getTargetLocation, the file system and variable substitution.
 */
package com.velrator.common.supportfiles.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrator.common.supportfiles.internal.ExtractApplication;
import com.velrator.common.supportfiles.internal.prefs.ISupportFilePreferenceConstants;
import com.velrator.common.supportfiles.internal.service.SupportFilesService;
import com.velrator.common.supportfiles.internal.service.TargetExtractionProcess;
import com.velrator.common.supportfiles.internal.utils.SupportFilePluginUtils;
import com.velrator.common.supportfiles.service.ISupportFilesService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Stream;

import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.core.variables.VariablesPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.tukaani.xz.XZInputStream;

/**
 * The support-files service, its extract application and its variables, through the running DS service and
 * the targets that the stand-in device plug-in contributes.
 */
public class SupportFilesServiceTest {

	private static final String DEVICE = "com.velrator.stubs.supportfiles.device";
	private static final String TOOLS = "com.velrator.stubs.supportfiles.tools";
	private static final String GROUP = "com.velrator.stubs.supportfiles.group";

	private ISupportFilesService service;
	private Path base;

	@BeforeEach
	public void setUp() throws IOException {
		// Fails here at once if no service is registered, before any extraction.
		service = SupportFilePluginUtils.getService(ISupportFilesService.class);
		assertNotNull(service);
		base = Files.createTempDirectory("support");
		// Every later extraction and variable in the test resolves against this folder.
		InstanceScope.INSTANCE.getNode(SupportFilePluginUtils.PLUGIN_ID).put(ISupportFilePreferenceConstants.ID_BASE_LOC,
				base.toString());
	}

	private static String substitute(String expression) throws CoreException {
		// The platform's variable manager throws CoreException when a variable cannot be resolved.
		return VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(expression);
	}

	private static String read(Path file) throws IOException {
		// Trimmed so that line ends in the file don't affect the comparison.
		return Files.readString(file, StandardCharsets.UTF_8).trim();
	}

	@Test
	public void extractTargetExtractsEveryArchiveTypeAndItsLinkedTarget() throws Exception {
		service.extractTarget(DEVICE, false, new NullProgressMonitor());

		Path device = service.getTargetLocation(DEVICE).toPath();
		assertEquals(base.resolve("devices/device"), device);
		assertEquals("from the folder archive", read(device.resolve("dir.txt")));
		assertEquals("from the zip archive", read(device.resolve("zip.txt")));
		assertEquals("from the tar.xz archive", read(device.resolve("sub/xz.txt")));
		assertEquals("generated for " + DEVICE, read(device.resolve("generated.txt")));
		// the zip archive (priority 20) is extracted after the folder (priority 10)
		assertEquals("zip", read(device.resolve("readme.txt")));

		// The linked tools target is extracted along with the device, and its script keeps its
		// execute permission.
		File tool = base.resolve("devices/tools/bin/tool.sh").toFile();
		assertTrue(tool.isFile());
		assertTrue(tool.canExecute());
	}

	@Test
	public void tarArchiveThatBreaksOffLeavesNoFileOpen() throws Exception {
		// the stand-in's device.tar.xz up to the header of sub/xz.txt, without the file's data
		byte[] tar;
		try (InputStream xz = new XZInputStream(FileLocator.openStream(Platform.getBundle("com.velrator.stubs.supportfiles"),
				new org.eclipse.core.runtime.Path("support/device.tar.xz"), false))) {
			tar = xz.readNBytes(1024);
		}
		SupportFilesService impl = SupportFilePluginUtils.getService(SupportFilesService.class);
		// extractTarArchive is not public, so it is called by reflection, which wraps anything it
		// throws in InvocationTargetException.
		Method extract = TargetExtractionProcess.class.getDeclaredMethod("extractTarArchive",
				TarArchiveInputStream.class, File.class, Set.class);
		extract.setAccessible(true);
		InvocationTargetException failure = assertThrows(InvocationTargetException.class,
				() -> extract.invoke(new TargetExtractionProcess(impl.getTargetExtension(DEVICE), impl),
						new TarArchiveInputStream(new ByteArrayInputStream(tar)), base.toFile(), Set.of()));
		// The cut-off stream must end extraction with an IOException.
		assertTrue(failure.getCause() instanceof IOException);

		// On Linux, /proc/self/fd holds one symbolic link per open descriptor of this process, and
		// none may point at the half-written file; links that can't be read count as no match.
		try (Stream<Path> descriptors = Files.list(Path.of("/proc/self/fd"))) {
			assertFalse(descriptors.anyMatch(fd -> {
				try {
					return Files.readSymbolicLink(fd).equals(base.resolve("sub/xz.txt"));
				} catch (IOException e) {
					return false;
				}
			}));
		}
	}

	@Test
	public void unchangedTargetIsExtractedAgainOnlyWhenForced() throws Exception {
		service.extractTarget(DEVICE, false, new NullProgressMonitor());
		Path zipFile = service.getTargetLocation(DEVICE).toPath().resolve("zip.txt");
		// Deleting one file shows whether a later extraction writes it again.
		Files.delete(zipFile);

		// Without force an unchanged target is skipped, so the file stays missing.
		service.extractTarget(DEVICE, false, new NullProgressMonitor());
		assertFalse(Files.exists(zipFile));

		service.extractTarget(DEVICE, true, new NullProgressMonitor());
		assertTrue(Files.exists(zipFile));
	}

	@Test
	public void deleteBeforeExtractClearsOnlyItsTarget() throws Exception {
		Path staleTool = Files.createDirectories(base.resolve("devices/tools")).resolve("stale.txt");
		Path staleDevice = Files.createDirectories(base.resolve("devices/device")).resolve("stale.txt");
		Files.writeString(staleTool, "stale");
		Files.writeString(staleDevice, "stale");

		// Forcing the device also extracts its linked tools target again: the stale file in the
		// tools folder is removed while the one in the device folder stays.
		service.extractTarget(DEVICE, true, new NullProgressMonitor());

		assertFalse(Files.exists(staleTool));
		assertTrue(Files.exists(staleDevice));
	}

	@Test
	public void unknownAndFilteredTargetsAreRefused() {
		SupportFilesService impl = SupportFilePluginUtils.getService(SupportFilesService.class);
		// A target filtered out here, one for another OS, has neither an extension nor a location.
		assertNull(impl.getTargetExtension("com.velrator.stubs.supportfiles.windows"));
		assertNull(service.getTargetLocation("com.velrator.stubs.supportfiles.windows"));

		CoreException unknown = assertThrows(CoreException.class,
				() -> service.extractTarget("no.such.target", false, new NullProgressMonitor()));
		assertEquals("Unknown target no.such.target", unknown.getMessage());
		assertThrows(CoreException.class,
				() -> service.extractTarget("com.velrator.stubs.supportfiles.windows", false, new NullProgressMonitor()));
		assertThrows(CoreException.class, () -> service.extractGroup("no.such.group", false, new NullProgressMonitor()));
	}

	@Test
	public void groupIsExtractedAndItsLocationsJoinedWithThePathSeparator() throws Exception {
		service.extractGroup("stubdevices", false, new NullProgressMonitor());
		assertTrue(Files.exists(base.resolve("devices/device/zip.txt")));
		assertTrue(Files.exists(base.resolve("devices/tools/bin/tool.sh")));

		// For example, on Linux the two folders are joined by ":".
		String expected = base.resolve("devices/device") + File.pathSeparator + base.resolve("devices/tools");
		assertEquals(expected, substitute("${velrator.support.group:" + GROUP + "}"));
	}

	@Test
	public void extractApplicationExtractsTheTargetsOfItsArguments() throws Exception {
		// the test runtime is started with: --targets= com.velrator.stubs.supportfiles.tools
		// --targets=com.velrator.stubs.supportfiles.windows (a target for another OS, which fails here)
		assertEquals(-1, new ExtractApplication().start(null));
		assertTrue(Files.exists(base.resolve("devices/tools/bin/tool.sh")));
		assertFalse(Files.exists(base.resolve("devices/device")));
	}

	@Test
	public void variablesResolveTheBaseTargetAndPluginLocations() throws Exception {
		// The default scope still holds DEFAULT_BASE_LOC; the instance value set in setUp
		// overrides it.
		assertEquals(ISupportFilePreferenceConstants.DEFAULT_BASE_LOC, DefaultScope.INSTANCE
				.getNode(SupportFilePluginUtils.PLUGIN_ID).get(ISupportFilePreferenceConstants.ID_BASE_LOC, null));
		assertEquals(base.toString(), substitute("${velrator.support.base}"));
		// The argument is resolved as a folder below the base.
		assertEquals(base.resolve("devices").toString(), substitute("${velrator.support.base:devices}"));
		// The argument is not the DEVICE id, yet it resolves to the same folder.
		assertEquals(base.resolve("devices/device").toString(), substitute("${velrator.support.target:stubdevice}"));
		// This target resolves to a folder inside its plug-in rather than below the base.
		assertEquals("support plug-in folder",
				read(Path.of(substitute("${velrator.support.target:com.velrator.stubs.supportfiles.plugin}"), "info.txt")));

		// With the instance value gone, the base falls back to the same location as
		// support_area_loc.
		InstanceScope.INSTANCE.getNode(SupportFilePluginUtils.PLUGIN_ID).remove(ISupportFilePreferenceConstants.ID_BASE_LOC);
		assertEquals(substitute("${support_area_loc}"), substitute("${velrator.support.base}"));
	}

	@Test
	public void variablesFailWithoutTheirArgumentOrOnAnUnknownId() {
		// Each variable fails when its argument is missing or names nothing it knows.
		assertThrows(CoreException.class, () -> substitute("${velrator.support.target}"));
		assertThrows(CoreException.class, () -> substitute("${velrator.support.group}"));
		assertThrows(CoreException.class, () -> substitute("${velrator.support.target:no.such.target}"));
		assertThrows(CoreException.class, () -> substitute("${velrator.support.base:no.such.location}"));
	}
}
