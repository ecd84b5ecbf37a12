/*
 * Reads two Eclipse extension points once, on first demand, into lookup maps of support-file base
 * locations, targets, groups, target links, archives, dynamic archives and plugins. loadExtensions
 * runs the target point first and the archive point second, because every archive, dynamic archive
 * and plugin entry is accepted only for a target already in fTargetMap and not in
 * fFilteredTargets. Targets and archives whose OSGi filter rejects the platform properties
 * gathered in the constructor are dropped. Lookups resolve variable aliases through separate alias
 * maps; getBaseLocation and getTargetLinks trigger the load, while the other getters read the maps
 * as they stand.
 */
package com.velrator.common.supportfiles.internal.service;

import com.velrator.common.supportfiles.internal.utils.SupportFilePluginUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;
import org.osgi.framework.Filter;

public class SupportFileExtensionManager {

	/**
	 * Platform properties that every target and archive filter is matched against; protected so
	 * subclasses can add or change entries in populateSystemProperties.
	 */
	protected final @NonNull Map<@NonNull String, @Nullable String> fSystemPropertiesMap;
	/**
	 * Holds each base location under its id and, when it has a non-empty alias, under that alias
	 * too, so both keys return the same object.
	 */
	private final @NonNull Map<@NonNull String, @Nullable SupportFileBaseLocationExtension> fBaseLocMap;
	private final @NonNull Map<@NonNull String, @Nullable SupportFileTargetExtension> fTargetMap;
	/**
	 * Maps a target alias to the target id; lookups then go through fTargetMap, so an alias whose
	 * target was removed resolves to null.
	 */
	private final @NonNull Map<@NonNull String, @Nullable String> fTargetAliasMap;
	private final @NonNull Map<@NonNull String, @Nullable SupportFileGroupExtension> fGroupMap;
	private final @NonNull Map<@NonNull String, @Nullable String> fGroupAliasMap;
	/**
	 * Group id to the ids of its member targets, in the order the targets were added; addGroup
	 * creates each set before any target loads.
	 */
	private final @NonNull Map<@NonNull String, @Nullable Set<@NonNull String>> fGroupsTargetMap;
	/**
	 * Ids of targets whose filter rejected this platform; archives, dynamic archives and plugins
	 * for them are skipped without an error, unlike entries naming an unknown target.
	 */
	private final @NonNull Set<@NonNull String> fFilteredTargets;
	/**
	 * Keyed by the linkTo attribute, each value collects the targetId of every link element naming
	 * it; neither side is checked against fTargetMap.
	 */
	private final @NonNull Map<@NonNull String, @Nullable Set<@NonNull String>> fTargetLinksMap;
	private final @NonNull Map<@NonNull String, @Nullable Set<@NonNull SupportFileArchiveExtension>> fArchiveMap;
	private final @NonNull Map<@NonNull String, @Nullable Set<@NonNull SupportFileDynamicArchiveExtension>> fDynamicProviderMap;
	/**
	 * At most one plugin per target id; later ones are logged and ignored.
	 */
	private final @NonNull Map<@NonNull String, @NonNull SupportPluginExtension> fPluginMap;
	/**
	 * Read and written under loadExtensions' lock; set only after both load passes finish.
	 */
	private boolean fLoaded = false;

	protected SupportFileExtensionManager() {
		super();
		fBaseLocMap = new HashMap<>();
		fTargetMap = new HashMap<>();
		fTargetAliasMap = new HashMap<>();
		fGroupMap = new HashMap<>();
		fGroupAliasMap = new HashMap<>();
		fGroupsTargetMap = new HashMap<>();
		fFilteredTargets = new HashSet<>();
		fTargetLinksMap = new HashMap<>();
		fSystemPropertiesMap = new HashMap<>();
		fArchiveMap = new HashMap<>();
		fDynamicProviderMap = new HashMap<>();
		fPluginMap = new HashMap<>();
		// Runs in the constructor, so an override in a subclass executes before that subclass's
		// own constructor body and field initializers.
		populateSystemProperties();
	}

	protected void populateSystemProperties() {
		fSystemPropertiesMap.put("osgi.os", Platform.getOS()); //$NON-NLS-1$
		fSystemPropertiesMap.put("osgi.ws", Platform.getWS()); //$NON-NLS-1$
		fSystemPropertiesMap.put("osgi.arch", Platform.getOSArch()); //$NON-NLS-1$
		fSystemPropertiesMap.put("osgi.nl", Platform.getNL()); //$NON-NLS-1$

		// getProduct can return null when no product is defined; then the two product keys stay
		// absent and filter equality tests on them fail.
		final IProduct product = Platform.getProduct();

		if (product != null) {
			fSystemPropertiesMap.put("eclipse.product", product.getId()); //$NON-NLS-1$
			fSystemPropertiesMap.put("eclipse.application", product.getApplication()); //$NON-NLS-1$
		}
	}

	/**
	 * Synchronized so concurrent first callers load only once; a second caller waits and then sees
	 * fLoaded true. The order matters because archive entries check fTargetMap and
	 * fFilteredTargets, which the target pass fills.
	 */
	protected synchronized void loadExtensions() {
		if (!fLoaded) {
			loadTargetExtensions();
			loadArchiveExtensions();
			fLoaded = true;
		}
	}

	/**
	 * A missing filter accepts everything. Otherwise the OSGi filter is evaluated against
	 * fSystemPropertiesMap; for example "(osgi.os=linux)" matches only when Platform.getOS()
	 * returned "linux". Map-based matching treats keys case-sensitively.
	 */
	protected boolean matchFilter(final @Nullable Filter filter) {
		if (filter == null) {
			return true;
		}
		return filter.matches(fSystemPropertiesMap);
	}

	/**
	 * An element whose constructor throws is logged and skipped, so one bad entry does not stop
	 * the rest; the name check repeats the caller's sorting, so any list can be passed.
	 */
	private void loadBaseLocations(final List<IConfigurationElement> elements) {
		for (final IConfigurationElement ele : elements) {
			if ("supportFileBaseLocation".equals(ele.getName())) { //$NON-NLS-1$
				try {
					final SupportFileBaseLocationExtension baseLoc = new SupportFileBaseLocationExtension(ele);
					fBaseLocMap.put(baseLoc.getId(), baseLoc);
					final String alias = baseLoc.getVariableAlias();
					if (alias != null && alias.isEmpty() == false) {
						fBaseLocMap.put(alias, baseLoc);
					}
				} catch (final CoreException e) {
					SupportFilePluginUtils.logException("Error reading base location extension", e); //$NON-NLS-1$
				}
			}
		}
	}

	private void addTarget(final SupportFileTargetExtension target) {
		// An id counts as new only if it is in neither the accepted map nor the filtered set, so a
		// duplicate is caught even when the first definition was filtered out.
		if (!fTargetMap.containsKey(target.getId()) && !fFilteredTargets.contains(target.getId())) {
			if (!matchFilter(target.getFilter())) {
				// Remembered so later archive entries for this target are skipped quietly instead
				// of being logged as missing.
				fFilteredTargets.add(target.getId());
			} else {
				fTargetMap.put(target.getId(), target);
				final String alias = target.getVariableAlias();
				if (alias != null && !alias.isEmpty()) {
					fTargetAliasMap.put(alias, target.getId());
				}
				final String groupId = target.getGroupId();
				if (groupId != null) {
					// The group must already be registered; a groupId naming no known group leaves
					// the target ungrouped without a log entry.
					final Set<String> groupMemberSet = fGroupsTargetMap.get(groupId);
					if (groupMemberSet != null) {
						groupMemberSet.add(target.getId());
					}
				}
			}
		} else {
			SupportFilePluginUtils.logError("Duplicate support file target: " + target.getId()); //$NON-NLS-1$
			// A duplicate removes the earlier definition too, so neither copy is kept; two
			// elements both with id "t" leave getTargetExtension("t") returning null.
			fTargetMap.remove(target.getId());
			fFilteredTargets.remove(target.getId());
		}
	}

	private void addGroup(final SupportFileGroupExtension group) {
		// A duplicate group id drops the stored group, leaving neither definition in fGroupMap.
		if (fGroupMap.containsKey(group.getId())) {
			SupportFilePluginUtils.logError("Duplicate support file target: " + group.getId()); //$NON-NLS-1$
			fGroupMap.remove(group.getId());
		} else {
			fGroupMap.put(group.getId(), group);
			final String alias = group.getVariableAlias();
			if (alias != null && alias.isEmpty() == false) {
				fGroupAliasMap.put(alias, group.getId());
			}
			// Empty ordered set so addTarget can append members later; it must exist before
			// targets load.
			fGroupsTargetMap.put(group.getId(), new LinkedHashSet<>());
		}
	}

	private void loadTargets(final List<IConfigurationElement> elements) {
		for (final IConfigurationElement ele : elements) {
			if ("supportFileTarget".equals(ele.getName())) { //$NON-NLS-1$
				try {
					final SupportFileTargetExtension target = new SupportFileTargetExtension(ele);
					addTarget(target);
				} catch (final CoreException e) {
					SupportFilePluginUtils.logException("Error support file loading target", e); //$NON-NLS-1$
				}
			}
		}
	}

	private void loadTargetLinks(final List<IConfigurationElement> elements) {
		for (final IConfigurationElement ele : elements) {
			if ("supportFileTargetLink".equals(ele.getName())) { //$NON-NLS-1$
				try {
					final SupportFileTargetLinkExtension targetLink = new SupportFileTargetLinkExtension(ele);
					// Keyed by linkTo: two links with linkTo "a" and targetIds "b" and "c" give
					// getTargetLinks("a") = {b, c}.
					Set<String> linkedTargets = fTargetLinksMap.get(targetLink.getLinkTo());
					if (linkedTargets == null) {
						linkedTargets = new HashSet<>();
						fTargetLinksMap.put(targetLink.getLinkTo(), linkedTargets);
					}
					linkedTargets.add(targetLink.getTargetId());
				} catch (final CoreException e) {
					SupportFilePluginUtils.logException("Error support file target link", e); //$NON-NLS-1$
				}
			}
		}
	}

	private void loadGroups(final List<IConfigurationElement> elements) {
		for (final IConfigurationElement ele : elements) {
			if ("supportFileGroup".equals(ele.getName())) { //$NON-NLS-1$
				try {
					final SupportFileGroupExtension group = new SupportFileGroupExtension(ele);
					addGroup(group);
				} catch (final CoreException e) {
					SupportFilePluginUtils.logException("Error loading support file group", e); //$NON-NLS-1$
				}
			}
		}
	}

	private void loadTargetExtensions() {
		fBaseLocMap.clear();
		fTargetMap.clear();
		fFilteredTargets.clear();
		fTargetLinksMap.clear();

		final List<IConfigurationElement> baseLocConfigElements = new ArrayList<>();
		final List<IConfigurationElement> targetConfigElements = new ArrayList<>();
		final List<IConfigurationElement> targetLinkConfigElements = new ArrayList<>();
		final List<IConfigurationElement> groupConfigElements = new ArrayList<>();

		// Elements are sorted by kind first so each kind loads fully before the next, whatever
		// order the registry returns them in.
		final IConfigurationElement[] elements = Platform.getExtensionRegistry()
				.getConfigurationElementsFor("com.velrator.common.supportfiles.supportFilesTarget"); //$NON-NLS-1$

		for (final IConfigurationElement ele : elements) {
			if ("supportFileBaseLocation".equals(ele.getName())) { //$NON-NLS-1$
				baseLocConfigElements.add(ele);
			} else if ("supportFileTarget".equals(ele.getName())) { //$NON-NLS-1$
				targetConfigElements.add(ele);
			} else if ("supportFileTargetLink".equals(ele.getName())) { //$NON-NLS-1$
				targetLinkConfigElements.add(ele);
			} else if ("supportFileGroup".equals(ele.getName())) { //$NON-NLS-1$
				groupConfigElements.add(ele);
			}
		}

		// Groups load before targets because addTarget only adds members to group sets that
		// already exist; loadTargetLinks does not read the target map, so its place after targets
		// is not required by it.
		loadGroups(groupConfigElements);
		loadBaseLocations(baseLocConfigElements);
		loadTargets(targetConfigElements);
		loadTargetLinks(targetLinkConfigElements);
	}

	private void loadArchiveExtension(final IConfigurationElement ele) {
		try {
			// A CoreException from reading any attribute is caught below and logged, and the
			// element is skipped.
			final SupportFileArchiveExtension archiveExtension = new SupportFileArchiveExtension(ele);
			// Ignore support files not matching filter
			if (matchFilter(archiveExtension.getFilter())
					&& fFilteredTargets.contains(archiveExtension.getTargetId()) == false) {
				// Reached only when the entry's filter passes and its target was not filtered out;
				// an id found in neither collection is logged as missing.
				if (fTargetMap.containsKey(archiveExtension.getTargetId()) == false) {
					SupportFilePluginUtils.logError("Support file archive for missing target: " + archiveExtension.getTargetId()); //$NON-NLS-1$
				} else {
					Set<SupportFileArchiveExtension> archives = fArchiveMap.get(archiveExtension.getTargetId());
					if (archives == null) {
						// A HashSet, so a target's archives come back in no defined order; whether
						// two entries collapse into one depends on that class's equals and
						// hashCode.
						archives = new HashSet<>();
						fArchiveMap.put(archiveExtension.getTargetId(), archives);
					}
					archives.add(archiveExtension);
				}
			}
		} catch (final CoreException e) {
			SupportFilePluginUtils.logException("Error support file archive", e); //$NON-NLS-1$
		}
	}

	private void loadDynamicArchiveExtension(final IConfigurationElement ele) {
		try {
			final SupportFileDynamicArchiveExtension dynamicProviderExtension = new SupportFileDynamicArchiveExtension(ele);
			// Unlike archives, no filter on the entry itself is read here; only the target's
			// filtering decides.
			if (fFilteredTargets.contains(dynamicProviderExtension.getTargetId()) == false) {
				if (fTargetMap.containsKey(dynamicProviderExtension.getTargetId()) == false) {
					SupportFilePluginUtils.logError("Support file archive for missing target: " + dynamicProviderExtension.getTargetId()); //$NON-NLS-1$
				} else {
					Set<SupportFileDynamicArchiveExtension> providers = fDynamicProviderMap.get(dynamicProviderExtension.getTargetId());
					if (providers == null) {
						providers = new HashSet<>();
						fDynamicProviderMap.put(dynamicProviderExtension.getTargetId(), providers);
					}
					providers.add(dynamicProviderExtension);
				}
			}
		} catch (final CoreException e) {
			SupportFilePluginUtils.logException("Error support file provider", e); //$NON-NLS-1$
		}
	}

	private void loadPluginExtension(final IConfigurationElement ele) {
		try {
			final SupportPluginExtension pluginExtension = new SupportPluginExtension(ele);
			// Same filtered-target rule as dynamic archives, then three checks in order: the
			// target must exist, must declare supportsPlugin, and must not already have a plugin.
			if (fFilteredTargets.contains(pluginExtension.getTargetId()) == false) {
				final SupportFileTargetExtension target = fTargetMap.get(pluginExtension.getTargetId());

				if (target == null) {
					SupportFilePluginUtils.logError("Support target missing: " + pluginExtension.getTargetId()); //$NON-NLS-1$
				} else if (target.getSupportsPlugin() == false) {
					SupportFilePluginUtils.logError("Unsupported support plugins for target: " + pluginExtension.getTargetId()); //$NON-NLS-1$
				} else if (fPluginMap.containsKey(pluginExtension.getTargetId())) {
					SupportFilePluginUtils.logError("Multiple support plugins for target: " + pluginExtension.getTargetId()); //$NON-NLS-1$
				} else {
					fPluginMap.put(pluginExtension.getTargetId(), pluginExtension);
				}
			}
		} catch (final CoreException e) {
			SupportFilePluginUtils.logException("Error loading support file provider", e); //$NON-NLS-1$
		}
	}

	private void loadArchiveExtensions() {
		// Runs after loadTargetExtensions within loadExtensions; element kinds are handled in
		// registry order, which works because each only reads results of the target pass.
		final IConfigurationElement[] elements = Platform.getExtensionRegistry()
				.getConfigurationElementsFor("com.velrator.common.supportfiles.supportFiles"); //$NON-NLS-1$

		for (final IConfigurationElement ele : elements) {
			if ("supportFileArchive".equals(ele.getName())) { //$NON-NLS-1$
				loadArchiveExtension(ele);
			} else if ("supportFileDynamicArchive".equals(ele.getName())) { //$NON-NLS-1$
				loadDynamicArchiveExtension(ele);
			} else if ("supportPlugin".equals(ele.getName())) { //$NON-NLS-1$
				loadPluginExtension(ele);
			}
		}
	}

	/**
	 * Keys include aliases, so getBaseLocation(alias) and getBaseLocation(id) return the same
	 * object.
	 */
	public @Nullable SupportFileBaseLocationExtension getBaseLocation(final String id) {
		loadExtensions();
		return fBaseLocMap.get(id);
	}

	public @Nullable Set<@NonNull String> getTargetLinks(final String id) {
		loadExtensions();
		final Set<@NonNull String> linksSet = fTargetLinksMap.get(id);
		if (linksSet != null) {
			// The returned set is a read-only view of the live set, not a copy.
			return Collections.unmodifiableSet(linksSet);
		}
		return null;
	}

	public @Nullable Set<@NonNull SupportFileArchiveExtension> getTargetArchives(final String targetId) {
		// Does not trigger loading; before loadExtensions has run it returns null for every id.
		final Set<@NonNull SupportFileArchiveExtension> archiveSet = fArchiveMap.get(targetId);
		if (archiveSet != null) {
			return Collections.unmodifiableSet(archiveSet);
		}
		return null;
	}

	public @Nullable SupportPluginExtension getTargetPlugin(final String targetId) {
		// Likewise reads fPluginMap without loading; null when no plugin was accepted for the
		// target.
		return fPluginMap.get(targetId);
	}

	public @Nullable Set<@NonNull SupportFileDynamicArchiveExtension> getTargetDynamicArchives(final String targetId) {
		final Set<SupportFileDynamicArchiveExtension> archiveSet = fDynamicProviderMap.get(targetId);
		if (archiveSet != null) {
			return Collections.unmodifiableSet(archiveSet);
		}
		return null;
	}

	public @Nullable SupportFileTargetExtension getTargetExtension(final String id) {
		// The alias is checked first, so a string that is both an alias and another target's id
		// resolves to the aliased target.
		if (fTargetAliasMap.containsKey(id)) {
			return fTargetMap.get(fTargetAliasMap.get(id));
		}
		return fTargetMap.get(id);
	}

	public @NonNull SupportFileTargetExtension[] getTargetExtensions() {
		// Snapshot array in HashMap iteration order, which is unspecified; empty when no target
		// was accepted.
		final @NonNull SupportFileTargetExtension[] extension = fTargetMap.values()
				.toArray(new SupportFileTargetExtension[0]);
		Assert.isNotNull(extension);
		return extension;
	}

	public @NonNull Set<SupportFileTargetExtension> getTargetGroupMembers(final String groupId) {
		final Set<String> groupMembers;
		// Alias first, as in getTargetExtension.
		if (fGroupAliasMap.containsKey(groupId)) {
			groupMembers = fGroupsTargetMap.get(fGroupAliasMap.get(groupId));
		} else {
			groupMembers = fGroupsTargetMap.get(groupId);
		}
		// Always a new mutable set in the order members joined, empty for an unknown group.
		final Set<SupportFileTargetExtension> members = new LinkedHashSet<>();
		if (groupMembers != null) {
			for (final String memberId : groupMembers) {
				// Members are looked up again in fTargetMap, so ids removed as duplicates after
				// joining the group are skipped.
				final SupportFileTargetExtension target = fTargetMap.get(memberId);
				if (target != null) {
					members.add(target);
				}
			}
			return members;
		} else {
			return members;
		}
	}

}
