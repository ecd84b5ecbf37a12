package com.velrator.common.supportfiles.internal.service;

import com.velrator.common.supportfiles.IDynamicSupportFileArchive;
import com.velrator.common.supportfiles.internal.utils.SupportFilePluginUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.AssertionFailedException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;
import org.tukaani.xz.XZInputStream;

/**
 * Class responsible for extracting the support file archive for a given Target
 *
 */
public class TargetExtractionProcess {
	
	/** buffer size for file copying **/
	private static final int FILE_COPY_BUFFER_SIZE = 1024;
	/** Target descriptor for which we are extracting **/
	private SupportFileTargetExtension fTarget;
	/** Reference to service for which we are extracting **/
	private SupportFilesService fService;
	/** Registry containing install information for target **/
	private SupportFileArchiveRegistry fRegistry;

	/**
	 * Constructor
	 * @param target Target descriptor 
	 * @param service Service to be used
	 */
	public TargetExtractionProcess(SupportFileTargetExtension target, SupportFilesService service) {
		// One registry per target; both public entry points lock on it, so checks and extraction
		// for the same process object never interleave.
		fTarget = target;
		fService = service;
		fRegistry = new SupportFileArchiveRegistry(target, service);
	}
	
	/**
	 * Helper method to get all bundles for collection of archive extensions
	 * @param targetArchives Archives to check
	 * @return Map of bundle ID to bundle
	 */
	private Map<String, Bundle> getBundlesForArchives(Set<ISupportFileArchiveExtension> targetArchives) {
		// Only static archives whose bundle resolves are included, keyed by bundle ID. Dynamic
		// archives and unresolved bundle IDs are left out, which needsExtraction relies on.
		Map<String, Bundle> bundleSet = new HashMap<>();
		for(ISupportFileArchiveExtension archive : targetArchives) {
			if (archive instanceof SupportFileArchiveExtension) {
				@Nullable final Bundle archiveBundle  = Platform.getBundle(((SupportFileArchiveExtension) archive).getBundleId());
				if (archiveBundle != null) {
					bundleSet.put(((SupportFileArchiveExtension) archive).getBundleId(), archiveBundle);
				}
			}
		}
		return bundleSet;
	}
	
	/**
	 * Helper method to get bundle for a given archive
	 * @param archive Archive to check
	 * @return Bundle or null
	 */
	private @Nullable Bundle getBundleForArchive(SupportFileArchiveExtension archive) {
		return Platform.getBundle(archive.getBundleId());
	}
	
	/**
	 * Deletes the target location and everything below it
	 */
	private void clearLocation() {
		// A null location, or one that does not exist yet, leaves nothing to delete.
		IPath destPath = fService.getTargetLocation(fTarget, true);
		File destFile = destPath != null ? destPath.toFile() : null;
		if (destFile != null && destFile.exists()) {
			try {
				// Each directory is deleted in postVisitDirectory, after its contents, so the root
				// goes too. The first failing delete stops the walk and is only logged, leaving a
				// partial tree.
				Files.walkFileTree(destFile.toPath(), new SimpleFileVisitor<Path>() {
					
					@Override
					public FileVisitResult visitFile(Path file, @Nullable BasicFileAttributes attrs) throws IOException {
						Files.delete(file);
						return FileVisitResult.CONTINUE;
					}
					
					@Override
					public FileVisitResult postVisitDirectory(Path dir, @Nullable IOException exc) throws IOException {
						Files.delete(dir);
						return FileVisitResult.CONTINUE;
					}
				});
			} catch (IOException e) {
				SupportFilePluginUtils.logException("Error clearing location", e);	
			}
		}
	}
	
	/**
	 * Helper method to check if the extraction is needed
	 * @return true if update required
	 */
	public boolean needsExtraction() {
		// The registry is loaded from its saved state on every call, so the answer reflects the
		// last extractTarget run.
		synchronized (fRegistry) {
			fRegistry.load();
			@NonNull 
			Set<ISupportFileArchiveExtension> targetArchives = fService.getTargetArchives(fTarget);
			Map<String, Bundle> bundles = getBundlesForArchives(targetArchives);
			// Check if there are old bundles being used by this target
			Set<String> knownBundleIds = new HashSet<>(fRegistry.getAllBundleIds());
			knownBundleIds.removeAll(bundles.keySet());
			if (!knownBundleIds.isEmpty()) {
				return true;
			}
			// Check versions of bundles used
			for(Bundle bundle : bundles.values()) {
				Version knownVersion = fRegistry.getVersionForBundle(bundle);
				// Any difference counts, newer or older, qualifier included. A bundle never
				// recorded gives null and also forces extraction.
				if (knownVersion == null || knownVersion.compareTo(bundle.getVersion()) != 0) {
					return true;
				}
			}
			// Check dynamic archives
			for(ISupportFileArchiveExtension archive : targetArchives) {
				if (archive instanceof SupportFileDynamicArchiveExtension) {
					// A provider that fails is logged and counted as up to date, so it neither
					// forces nor blocks the result.
					try {
						IDynamicSupportFileArchive provider = ((SupportFileDynamicArchiveExtension) archive).getExtractor();
						if (provider.needsExtraction(fTarget.getId())) {
							return true;
						}
					} catch (CoreException e) {
						SupportFilePluginUtils.logException("Error checking if extraction is needed", e);
					}
				}
			}
		}
		// Reached only when no bundle was dropped, every version matches and no dynamic archive
		// asked for extraction.
		return false;
	}
	
	/**
	 * Extracts target
	 * @throws CoreException on error
	 */
	public void extractTarget(SubMonitor subMon) throws CoreException {
		synchronized (fRegistry) {
			// Cleared first so the registry lists only archives extracted in this run. A run that
			// stops early leaves later bundles unrecorded, and needsExtraction then returns true.
			fRegistry.clear();
			// Extracted in ascending priority. Files and directory copies overwrite, so a later
			// archive wins on any path it shares with an earlier one.
			@NonNull List<ISupportFileArchiveExtension> targetArchives = getSortedArchives();
			subMon.beginTask(MessageFormat.format("Extracting {0}", fTarget.getName()), targetArchives.size());
			// Cleared only once, before the first archive, so archives in this run never remove
			// each other's files.
			if (fTarget.getDeleteBeforeExtract()) {
				clearLocation();
			}
			for (ISupportFileArchiveExtension archive : targetArchives) {
				// Static archives are tracked by bundle version in the registry. Dynamic ones are
				// not recorded here; their own needsExtraction decides.
				if (archive instanceof SupportFileArchiveExtension) {
					//Normal archive
					final Bundle bun = getBundleForArchive((SupportFileArchiveExtension) archive);
					if (bun == null) {
						// Saved before throwing so the archives already extracted stay recorded.
						// The remaining archives are not extracted.
						fRegistry.save();
						throw new CoreException(new Status(IStatus.ERROR, SupportFilePluginUtils.PLUGIN_ID,
								MessageFormat.format("Unable to resolve bundle {0}", ((SupportFileArchiveExtension) archive).getBundleId())));
					}
					try {
						extractArchive((SupportFileArchiveExtension)archive);
						// The version is recorded only after extraction succeeded.
						fRegistry.setVersionForBundle(bun);
					} catch (CoreException e) {
						fRegistry.save();
						throw new CoreException(new Status(IStatus.ERROR, SupportFilePluginUtils.PLUGIN_ID,
								MessageFormat.format("Error extracting target {0}", fTarget.getId()), e));
					}
					subMon.worked(1);
				} else if (archive instanceof SupportFileDynamicArchiveExtension) {
					//Dynamic archive
					extractArchive((SupportFileDynamicArchiveExtension)archive, subMon.newChild(1));
				} else {
					// Active only with assertions enabled; otherwise an unknown type is passed
					// over without work being reported.
					assert false : "Invalid extension class type";
				}
			}
			fRegistry.save();
			subMon.done();
		}
	}
	
	/**
	 * Gets archive entries sorted by priority
	 * @return Sorted archive list
	 */
	protected List<@NonNull ISupportFileArchiveExtension> getSortedArchives() {
		List<@NonNull ISupportFileArchiveExtension> sorted = new ArrayList<>(fService.getTargetArchives(fTarget));
		// List.sort is stable, so equal priorities keep the order the service's set iterated in.
		sorted.sort((a1,a2) -> a1.getPriority() - a2.getPriority());
		return sorted;
	}
	
	/**
	 * Gets the archive file path with its archive extension removed
	 * @return Path without extension
	 */
	protected IPath getPathWithoutExtension(SupportFileArchiveExtension archive) {
		// Tar types drop two extensions and zip one: "lib/tools.tar.xz" gives "lib/tools",
		// "lib/tools.zip" gives "lib/tools", and a DIR path is unchanged.
		IPath toReturn = archive.getFile();
		
		switch(archive.getType()) {
		
		case TAR_XZ:
		case TAR_BZ2:
			toReturn = toReturn.removeFileExtension().removeFileExtension();
			break;
		case ZIP:
			toReturn = toReturn.removeFileExtension();
			break;
		case DIR:
			break;
		}
		Assert.isNotNull(toReturn);
		return toReturn;
	}
	
	private File getBundleFile(URL fileURL) throws CoreException {
		try {
			// toFileURL gives a file: URL, copying the entry out of a packed bundle if needed, so
			// a java.io.File can be opened on it.
			return new File(FileLocator.toFileURL(fileURL).toURI());
		} catch (URISyntaxException | IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, SupportFilePluginUtils.PLUGIN_ID, 
					MessageFormat.format("Error getting file {0}", fileURL), e));
		}
	}
	
	/**
	 * Extracts archive
	 * @param archive Archive to extract
	 * @throws CoreException on error
	 */
	protected void extractArchive(SupportFileArchiveExtension archive) throws CoreException {
		final Bundle sourceBundle = Platform.getBundle(archive.getBundleId());
		if (sourceBundle == null) {
			throw new CoreException(new Status(IStatus.ERROR, SupportFilePluginUtils.PLUGIN_ID, 
					MessageFormat.format("Error getting bundle {0}", archive.getBundleId())));
		}
		final SupportFileArchiveExtension.ArchiveType archiveType = archive.getType();
		IPath destPath = fService.getTargetLocation(fTarget, true);
		// The destination may be missing, since it is created later, but must not be an existing
		// regular file.
		if (destPath != null && !destPath.toFile().isFile()) {
			File destFile = destPath.toFile(); 
			Assert.isNotNull(destFile);
			// Tar types are streamed straight from the bundle. Zip and DIR need a real file or
			// directory on disk.
			if (archiveType == SupportFileArchiveExtension.ArchiveType.TAR_BZ2 || archiveType == SupportFileArchiveExtension.ArchiveType.TAR_XZ) {
				extractTarArchive(sourceBundle, archive.getFile(), archive.getType(), destFile, archive.getExecutableFiles());	
			} else {
				URL archiveUrl = FileLocator.find(sourceBundle, archive.getFile(), null);
				if (archiveUrl == null) {
					throw new CoreException(new Status(IStatus.ERROR, SupportFilePluginUtils.PLUGIN_ID, 
							MessageFormat.format("Error getting file {0}", archive.getFile())));
				}		
				File archiveFile = getBundleFile(archiveUrl);
				extractArchive(archiveFile, archiveType, destFile, archive.getExecutableFiles());
			}
		} else {
			throw new CoreException(new Status(IStatus.ERROR, SupportFilePluginUtils.PLUGIN_ID, 
					MessageFormat.format("Error getting destination for {0}", fTarget.getId())));
		}
	}
	
	/**
	 * Handles extracting a dynamic archive
	 * @param archive Dynamic archive
	 * @param mon Progress monitor
	 * @throws CoreException on error
	 */
	protected void extractArchive(SupportFileDynamicArchiveExtension archive, @Nullable SubMonitor mon) throws CoreException {
		IPath destPath = fService.getTargetLocation(fTarget, true);
		if (destPath != null && !destPath.toFile().isFile()) {
			// Fails with AssertionFailedException, not CoreException, when no monitor is given.
			Assert.isNotNull(mon);
			archive.getExtractor().extractTarget(fTarget.getId(), destPath, mon);
		} else {
			throw new CoreException(new Status(IStatus.ERROR, SupportFilePluginUtils.PLUGIN_ID, 
					MessageFormat.format("Error getting destination for {0}", fTarget.getId())));
		}
	}
	
	/**
	 * Helper method to create compressed streams
	 * @param wrap Stream to decompress
	 * @param type Archive type, must be a tar type
	 * @return Decompressing stream
	 * @throws IOException on stream error
	 * @throws CoreException if the stream is missing
	 */
	protected InputStream createCompressorInputStream(@Nullable InputStream wrap, SupportFileArchiveExtension.ArchiveType type) throws IOException, CoreException {
		if (wrap == null) {
			throw new CoreException(new Status(IStatus.ERROR, SupportFilePluginUtils.PLUGIN_ID, 
					"Error extracting support files: Missing archive"));
		} 
		
		// Adds only the decompression layer; the caller wraps the result in a
		// TarArchiveInputStream.
		switch(type) {
		case TAR_XZ:
			return new XZInputStream(wrap);
		case TAR_BZ2:
			return new BZip2CompressorInputStream(wrap);
		case DIR:
		case ZIP:
			//Handled in other ways
			throw new IllegalArgumentException("");
		}
		throw new IllegalArgumentException("");
		
	}
	
	/**
	 * Helper method to extract files directly from bundle-directory
	 * @param bundleDir Bundle directory
	 * @param destDir Destination
	 * @throws IOException On failure
	 */
	private void extractFromBundle(File bundleDir, File destDir) throws IOException {
		// copyDirectory merges into destDir, overwriting files of the same name and keeping
		// others.
		if (!bundleDir.isDirectory()) {
			throw new IllegalArgumentException("DIR archive is not directory");
		}
		FileUtils.copyDirectory(bundleDir, destDir);
	}
	
	/**
	 * Extracts archive to directory
	 * @param archiveFile File to open
	 * @param type Type to use
	 * @param dest Destination location
	 * @param executableFiles Set of executable archive entries
	 * @throws CoreException on error
	 */
	protected void extractArchive(File archiveFile, SupportFileArchiveExtension.ArchiveType type, File dest, Set<String> executableFiles) 
			throws CoreException {
		try {
			// The mkdirs result is not checked; a destination that cannot be created shows up as
			// an IOException from the copy.
			dest.mkdirs();
			switch(type) {
			case DIR:
				extractFromBundle(archiveFile, dest);
				break;
			case TAR_BZ2:
			case TAR_XZ:
				//illegal
				throw new IllegalArgumentException("Illegal archive type");
			case ZIP:
				extractZipArchive(archiveFile, dest, executableFiles);
				break;
			default:
				throw new IllegalArgumentException("Unknown archive type");
			}
		} catch(IllegalArgumentException | IOException |AssertionFailedException e) {
			throw new CoreException(new Status(IStatus.ERROR, SupportFilePluginUtils.PLUGIN_ID, 
					"Internal error extracting support files", e));
		}
	}
	
	/**
	 * Helper method to extract tar
	 * @param archiveBundle Bundle containing the archive
	 * @param archivePath Path of the archive in the bundle
	 * @param type Archive type
	 * @param dest Destination location
	 * @param executableFiles Set of executable archive entries
	 * @throws CoreException on error
	 */
	private void extractTarArchive(Bundle archiveBundle, IPath archivePath, SupportFileArchiveExtension.ArchiveType type, File dest, Set<String> executableFiles) 
			throws CoreException {
		try {
			// Resources close in reverse order: tar, decompressor, bundle stream. The bundle
			// stream is still closed if creating the decompressor throws.
			try (InputStream originalInput = FileLocator.openStream(archiveBundle, archivePath, false);
					InputStream compressInputStream = createCompressorInputStream(originalInput, type);
					TarArchiveInputStream archiveInput = new TarArchiveInputStream(compressInputStream)) {
				extractTarArchive(archiveInput, dest, executableFiles);
			}
		} catch(IllegalArgumentException | IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, SupportFilePluginUtils.PLUGIN_ID, 
					"Internal error extracting support files", e));
		}
	}
	
	/**
	 * Extracts tar archives
	 * @param archiveInput Input archive
	 * @param dest Destination path
	 * @param executableFiles Set of executable names
	 * @throws IOException on error
	 */
	private void extractTarArchive(TarArchiveInputStream archiveInput, File dest, Set<String> executableFiles) throws IOException {
		// Executable names must equal the entry name exactly, so "bin/tool" does not match an
		// entry stored as "./bin/tool".
		TarArchiveEntry nextEntry = archiveInput.getNextEntry();
		while (nextEntry != null) {
			File destPath = new File(dest, nextEntry.getName());
			if (!nextEntry.isDirectory()) {
				byte[] btoRead = new byte[FILE_COPY_BUFFER_SIZE];
				// Parents are made here because a file entry may come before, or without, its
				// directory entry.
				if (!destPath.getParentFile().exists()) {
					destPath.getParentFile().mkdirs();
				}
				
				try (BufferedOutputStream bout = new BufferedOutputStream(new FileOutputStream(destPath))) {
					int len = 0;
					// read returns -1 at the end of the current entry, not of the archive, so this
					// copies exactly one entry.
					while ((len = archiveInput.read(btoRead)) != -1) {
						bout.write(btoRead, 0, len);
					}
				
					bout.close();
				}
				if (executableFiles.contains(nextEntry.getName())) {
					// false means the executable bit is set for all users, not only the owner.
					destPath.setExecutable(true, false);
				}
			} else {
				destPath.mkdirs();
			}
			nextEntry = archiveInput.getNextEntry();
		}
	}

	/**
	 * Helper method to extract zip
	 * @param archiveFile Zip file to open
	 * @param dest Destination location
	 * @param executableFiles Set of executable archive entries
	 * @throws IOException on error
	 */
	private void extractZipArchive(File archiveFile, File dest, Set<String> executableFiles) throws IOException {
		// Entries are written in the order ZipFile returns them. Each is opened on its own, so
		// none needs to be read in sequence.
		try (ZipFile zipFile = new ZipFile(archiveFile)){
			Enumeration<@Nullable ZipArchiveEntry> enteries = zipFile.getEntries();
			while (enteries.hasMoreElements()) {
				ZipArchiveEntry entry = enteries.nextElement();
				Assert.isNotNull(entry);
				File entryDestination = new File(dest, entry.getName());
				if (entry.isDirectory()) {
					entryDestination.mkdirs();
				} else {
					// Parents are created because zip files often hold no entries for directories.
					entryDestination.getParentFile().mkdirs();
					try (final InputStream in = zipFile.getInputStream(entry);
							OutputStream out = new FileOutputStream(entryDestination);) {
						IOUtils.copy(in, out);
						IOUtils.closeQuietly(in);
						out.close();
					}
					if (executableFiles.contains(entry.getName())) {
						entryDestination.setExecutable(true, false);
					}
				}
			}
		}
	}
}
