package com.velrator.common.supportfiles.internal.service;

import com.velrator.common.supportfiles.internal.utils.SupportFilePluginUtils;
import com.velrator.common.supportfiles.service.ISupportFilesService;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

/**
 * Support file service implementation.
 *
 */
@Component(immediate = true, service = { SupportFilesService.class, ISupportFilesService.class })
public class SupportFilesService implements ISupportFilesService {

    /** variable manager - used to resolve variables in support locations. */
    private IStringVariableManager fVariableManager;

    /** manager for support file extensions. */
    private final SupportFileExtensionManager fExtensionManager;

    /** Create the service. */
    public SupportFilesService() {
        // The manager is fetched once and asserted, so the service cannot be built without the
        // variables plugin.
        IStringVariableManager variableManager = VariablesPlugin.getDefault().getStringVariableManager();
        Assert.isNotNull(variableManager);
        fVariableManager = variableManager;

        fExtensionManager = new SupportFileExtensionManager();
    }

    /** Activate the service. */
    @Activate
    public void activate() {
        // Loads on activation so the first lookup does not pay for reading the registry.
        fExtensionManager.loadExtensions();
    }

    /**
     * Gets the path to a base location. if resolved is true, the path may contain native OS variables.
     * @param id id of base location requested
     * @param resolve whether the path should be variable free
     * @return path to base location
     */
    public @Nullable IPath getBaseLocation(String id, boolean resolve) {
        IPath baseLoc = null;
        SupportFileBaseLocationExtension extn = fExtensionManager.getBaseLocation(id);

        if (extn != null) {
            baseLoc = extn.getPath();
        } else {
            SupportFilePluginUtils.logError("Missing base location: " + id);
        }
        // Without resolve the path can still hold ${...} variables.
        if (resolve && baseLoc != null) {
            return resolvePathVariables(baseLoc);
        }
        return baseLoc;
    }

    /**
     * resolve the variables in given path.
     * @param toResolve path to resolve
     * @return absolute path
     */
    private @Nullable IPath resolvePathVariables(IPath toResolve) {
        try {
            // Undefined variables are reported as errors here, so a path that cannot be fully
            // resolved comes back as null, not half substituted.
            String resolvedPath = fVariableManager.performStringSubstitution(toResolve.toOSString(), true);
            return Path.fromOSString(resolvedPath);
        } catch (CoreException e) {
            SupportFilePluginUtils.logException("Error resolving variables", e);
            return null;
        }
    }

    /**
     * Gets the path for installed support file target. if resolved is true, the path may contain native OS
     * variables.
     * @param target target extension to find location of
     * @param resolve whether the path should be variable free
     * @return path to support file target
     */
    public @Nullable IPath getTargetLocation(SupportFileTargetExtension target, boolean resolve) {

        SupportPluginExtension supportPlugin = fExtensionManager.getTargetPlugin(target.getId());
        // A registered plugin wins over the base location; a target that supports plugins but has
        // none falls through and looks up its empty base location id.
        if (target.getSupportsPlugin() && supportPlugin != null) {
            try {
                return supportPlugin.getResolvedPath();
            } catch (CoreException e) {
                SupportFilePluginUtils.logException("Error getting support target location", e);
                return null;
            }
        }

        SupportFileBaseLocationExtension locExtn =
                fExtensionManager.getBaseLocation(target.getBaseLocationId());
        if (locExtn == null) {
            return null;
        }
        // The alias is preferred because the base location map is keyed by both alias and id.
        String baseLocVarArg = locExtn.getVariableAlias();
        if (baseLocVarArg == null) {
            baseLocVarArg = locExtn.getId();
        }
        String baseLocString =
                fVariableManager.generateVariableExpression("velrator.support.base", baseLocVarArg);
        if (baseLocString == null) {
            return null;
        }
        IPath basePath = new Path(baseLocString);
        IPath fullPath = basePath.addTrailingSeparator().append(target.getSubLocation());
        if (resolve && fullPath != null) {
            return resolvePathVariables(fullPath);
        }
        return fullPath;
    }

    /**
     * Gets the path for installed support file target.
     * @param targetId target extension to find location of
     * @return path to support file target
     */
    @Override
    public @Nullable IPath getTargetLocation(String targetId) {
        SupportFileTargetExtension target = fExtensionManager.getTargetExtension(targetId);
        if (target != null) {
            return getTargetLocation(target, true);
        }
        return null;
    }

    /**
     * Extract support files archive, if needed.
     * @param id target id
     * @param force whether extraction will be forced
     * @param monitor progress monitor
     * @throws CoreException
     */
    @Override
    public void extractTarget(String id, boolean force, IProgressMonitor monitor) throws CoreException {
        SubMonitor mon = SubMonitor.convert(monitor);
        Assert.isNotNull(mon);

        // The id may be an alias, because the lookup checks aliases first.
        SupportFileTargetExtension requestedTarget = getTargetExtension(id);
        if (requestedTarget == null) {
            throw new CoreException(new Status(IStatus.ERROR, SupportFilePluginUtils.PLUGIN_ID,
                    MessageFormat.format("Unknown target {0}", id)));
        }

        // The requested target comes first, followed by the targets linked to it, depth first.
        Set<SupportFileTargetExtension> requiredTargets = computeRequiredTargets(requestedTarget);
        // One unit of work per target; targets that need no extraction leave their unit unused,
        // and done() covers it at the end.
        mon.beginTask(MessageFormat.format("Extracting {0}", requestedTarget.getName()), requiredTargets.size());
        try {
            for (SupportFileTargetExtension target : requiredTargets) {
                TargetExtractionProcess extractProcess = new TargetExtractionProcess(target, this);
                // force applies to every required target, not just the requested one.
                if (force || extractProcess.needsExtraction()) {
                    extractProcess.extractTarget(mon.newChild(1));
                }
            }
        } catch (CoreException e) {
            throw new CoreException(new Status(IStatus.ERROR, SupportFilePluginUtils.PLUGIN_ID,
                    MessageFormat.format("Error extracting target {0}", id), e));
        }
        mon.done();
    }

    public @Nullable SupportFileTargetExtension getTargetExtension(String id) {
        return fExtensionManager.getTargetExtension(id);
    }

    public @NonNull SupportFileTargetExtension[] getTargetExtensions() {
        return fExtensionManager.getTargetExtensions();
    }

    /**
     * Get the static archives for given target.
     * @param target target to return archives for
     * @return archive set, empty if there are none
     */
    public Set<@NonNull SupportFileArchiveExtension>
            getTargetStaticArchives(SupportFileTargetExtension target) {
        Set<@NonNull SupportFileArchiveExtension> archiveSet =
                fExtensionManager.getTargetArchives(target.getId());
        // Returns a fresh mutable set when there are none, but a read only one when there are
        // some.
        if (archiveSet == null) {
            archiveSet = new HashSet<>();
        }
        return archiveSet;
    }

    /**
     * Get the dynamic archives for given target.
     * @param target target to return archives for
     * @return archive set, empty if there are none
     */
    public Set<@NonNull SupportFileDynamicArchiveExtension>
            getTargetDynamicArchives(SupportFileTargetExtension target) {
        Set<@NonNull SupportFileDynamicArchiveExtension> archiveSet =
                fExtensionManager.getTargetDynamicArchives(target.getId());
        if (archiveSet == null) {
            archiveSet = new HashSet<>();
        }
        return archiveSet;
    }

    /**
     * Get all archives for given target.
     * @param target target to return archives for
     * @return archive set
     */
    public Set<@NonNull ISupportFileArchiveExtension> getTargetArchives(SupportFileTargetExtension target) {
        // Static and dynamic archives go into one set; the registry sets are copied, never
        // changed.
        Set<@NonNull ISupportFileArchiveExtension> archiveSet = new HashSet<>();
        Set<SupportFileArchiveExtension> staticArchives = fExtensionManager.getTargetArchives(target.getId());
        if (staticArchives != null) {
            archiveSet.addAll(staticArchives);
        }
        Set<SupportFileDynamicArchiveExtension> dynamicArchives =
                fExtensionManager.getTargetDynamicArchives(target.getId());
        if (dynamicArchives != null) {
            archiveSet.addAll(dynamicArchives);
        }
        return archiveSet;
    }

    protected Set<SupportFileTargetExtension>
            computeRequiredTargets(SupportFileTargetExtension target) {
        // Insertion order, so the requested target always comes first.
        HashSet<SupportFileTargetExtension> computedTargets = new LinkedHashSet<>();
        computeRequiredTargets(target, computedTargets);
        return computedTargets;
    }

    protected void computeRequiredTargets(SupportFileTargetExtension target,
            Set<SupportFileTargetExtension> computedTargets) {
        // check if target is already computed
        if (computedTargets.contains(target)) {
            return;
        }

        // add target to computedTargets and check for links
        computedTargets.add(target);
        @Nullable
        Set<String> ids = fExtensionManager.getTargetLinks(target.getId());
        if (ids == null) {
            return;
        }
        for (String linkedId : ids) {
            SupportFileTargetExtension linkedTarget = getTargetExtension(linkedId);
            if (linkedTarget != null) {
                computeRequiredTargets(linkedTarget, computedTargets);
            } else {
                SupportFilePluginUtils.logError("Missing linked target: " + linkedId);
            }
        }
    }

    @Nullable
    public Set<SupportFileTargetExtension> getGroupMembers(String id) {
        return fExtensionManager.getTargetGroupMembers(id);
    }

    /**
     * Get the locations for all the targets in a group.
     * @param groupId group to get locations of
     * @return A set of paths to the group's targets
     */
    @Override
    public @Nullable Set<IPath> getGroupLocations(String groupId) {
        Set<SupportFileTargetExtension> targets = fExtensionManager.getTargetGroupMembers(groupId);
        if (targets == null) {
            return null;
        }

        Set<IPath> locations = new LinkedHashSet<>();
        // Targets whose location cannot be computed are left out, so the result can be smaller
        // than the group.
        for (SupportFileTargetExtension target : targets) {
            IPath location = getTargetLocation(target, true);
            if (location != null) {
                locations.add(location);
            }
        }
        return locations;
    }

    @Override
    public void extractGroup(String groupId, boolean force, IProgressMonitor monitor) throws CoreException {
        SubMonitor mon = SubMonitor.convert(monitor);
        Assert.isNotNull(mon);

        Set<SupportFileTargetExtension> requestedTargets = getGroupMembers(groupId);
        // An unknown group comes back as an empty set, so this single check covers both cases.
        if (requestedTargets == null || requestedTargets.isEmpty()) {
            throw new CoreException(new Status(IStatus.ERROR, SupportFilePluginUtils.PLUGIN_ID,
                    MessageFormat.format("Unknown/empty group {0}", groupId)));
        }

        mon.beginTask(MessageFormat.format("Extracting {0}", groupId), requestedTargets.size());
        try {
            for (SupportFileTargetExtension target : requestedTargets) {
                // Each member works out its own linked targets, so a target shared by members is
                // checked, and with force extracted, once per member.
                extractTarget(target.getId(), force, mon.newChild(1));
            }
        } catch (CoreException e) {
            throw new CoreException(new Status(IStatus.ERROR, SupportFilePluginUtils.PLUGIN_ID,
                    MessageFormat.format("Error extracting target {0}", groupId), e));
        }
        mon.done();
    }
}
