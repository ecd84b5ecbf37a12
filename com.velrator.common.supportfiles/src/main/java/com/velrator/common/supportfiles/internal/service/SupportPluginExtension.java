package com.velrator.common.supportfiles.internal.service;

import com.velrator.common.supportfiles.internal.utils.ExtensionPointUtils;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.annotation.Nullable;
import org.osgi.framework.Bundle;
import org.osgi.framework.Filter;

/**
 * Support plugin extension point.
 */
public class SupportPluginExtension implements ISupportFileArchiveExtension {

    private static final int DEFAULT_PRIORITY = 100;

    /** name. */
    private String fName;

    /** bundle id of archive. */
    private String fBundleId;

    /** target this archive is associated with. */
    private String fTargetId;

    /** path to archive within bundle. */
    private IPath fPath;

    /** filter to determine when this archive is applicable. */
    private @Nullable Filter fFilter;

    /**
     * Create a support plugin extension.
     * @param element configuration element to be read
     * @throws CoreException
     */
    public SupportPluginExtension(IConfigurationElement element) throws CoreException {
        // A CoreException from any of these lookups means no instance is created.
        fTargetId = ExtensionPointUtils.getRequiredAttribute(element, "target");
        fName = ExtensionPointUtils.getRequiredAttribute(element, "name");
        fPath = ExtensionPointUtils.getRequiredPathAttribute(element, "path");

        // The bundle comes from the contributing plug-in, not from an attribute, so the path is
        // always resolved inside the contributor.
        fBundleId = ExtensionPointUtils.getContributingBundleId(element);
    }

    /** @return target id for this archive */
    @Override
    public String getTargetId() {
        return fTargetId;
    }

    /** @return name to display for user */
    @Override
    public String getName() {
        return fName;
    }

    /** @return bundle id for bundle containing archive */
    public String getBundleId() {
        return fBundleId;
    }

    /** @return path within the bundle */
    public IPath getPath() {
        return fPath;
    }

    /** @return filter to determine when this archive is applicable */
    public @Nullable Filter getFilter() {
        return fFilter;
    }

    @Override
    public int getPriority() {
        // Every instance reports this same fixed priority.
        return DEFAULT_PRIORITY;
    }

    /**
     * @return resolved path to archive within bundle
     * @throws CoreException
     */
    public IPath getResolvedPath() throws CoreException {
        // This is null when no bundle with this id is installed.
        Bundle extBundle = Platform.getBundle(getBundleId());
        if (extBundle == null) {
            throw new CoreException(
                    new Status(IStatus.ERROR, SupportPluginExtension.class,
                            MessageFormat.format("Unable to get bundle for {0}", fTargetId)));
        }
        try {
            File bundleFile = FileLocator.getBundleFile(extBundle);
            if (bundleFile == null) {
                throw new CoreException(
                        new Status(IStatus.ERROR, SupportPluginExtension.class,
                                MessageFormat.format("Unable to find path for {0}", getBundleId())));
            }
            // Only an unpacked bundle directory can be accepted, because a bundle packaged as a
            // jar has no file system path inside it to return.
            if (!bundleFile.isDirectory()) {
                throw new CoreException(
                        new Status(IStatus.ERROR, SupportPluginExtension.class,
                                MessageFormat.format("{0} is packaged as a jar", getBundleId())));
            }
            IPath path = new Path(bundleFile.getAbsolutePath());
            // For a bundle directory /opt/b and path archives/x.zip, this gives
            // /opt/b/archives/x.zip.
            path = path.addTrailingSeparator().append(getPath());
            // The result may be a file or a directory, but it must exist when it is resolved.
            if (!path.toFile().exists()) {
                throw new CoreException(
                        new Status(IStatus.ERROR, SupportPluginExtension.class,
                                MessageFormat.format("Path missing for {0}", fTargetId)));
            }
            return path;
        } catch (IOException e) {
            throw new CoreException(new Status(IStatus.ERROR, SupportPluginExtension.class,
                    MessageFormat.format("Unable to find path for {0}", getBundleId()), e));
        }
    }
}
