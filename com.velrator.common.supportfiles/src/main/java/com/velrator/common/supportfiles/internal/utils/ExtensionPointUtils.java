/*
 * Reads attributes from extension registry configuration elements and converts them to strings,
 * ints, booleans, paths or OSGi filters. Most getters turn failures into a CoreException with an
 * ERROR status under the support files plugin id, so callers handle one exception type. This
 * includes InvalidRegistryObjectException, which the registry raises for an element that is no
 * longer valid; getContributingBundleId instead lets that exception propagate. The path and filter
 * helpers build on the plain string getters, so a required path still fails when its attribute is
 * absent.
 */
package com.velrator.common.supportfiles.internal.utils;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.annotation.Nullable;
import org.osgi.framework.Filter;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;

public final class ExtensionPointUtils {
	
	/**
	 * The private constructor keeps this static-only holder from being instantiated.
	 */
	private ExtensionPointUtils () {
	}
	
	/**
	 * Returns the attribute value, or throws a CoreException naming both the attribute and the
	 * element when it is absent; an empty string counts as present.
	 */
	@SuppressWarnings("null")
	public static String getRequiredAttribute(final IConfigurationElement element, final String name) throws CoreException {
		try {
			final String value = element.getAttribute(name);
			if (value == null) {
				throw new CoreException(new Status(IStatus.ERROR, SupportFilePluginUtils.PLUGIN_ID,
						MessageFormat.format("Attribute {0} missing from element {1}", name, element.getName())));
			}
			return value;
		} catch (InvalidRegistryObjectException e1) {
			throw new CoreException(new Status(IStatus.ERROR, SupportFilePluginUtils.PLUGIN_ID,
					MessageFormat.format("Error getting attribute {0}", name), e1));
		}
	}

	/**
	 * Falls back to defaultValue only when the attribute is absent, so an explicitly empty
	 * attribute is returned unchanged.
	 */
	@SuppressWarnings("null")
	public static String getDefaultAttribute(final IConfigurationElement element, final String name, final String defaultValue) throws CoreException {
		try {
			final String value = element.getAttribute(name);
			if (value != null) {
				return value;
			}
			return defaultValue;
		} catch (InvalidRegistryObjectException e1) {
			throw new CoreException(new Status(IStatus.ERROR, SupportFilePluginUtils.PLUGIN_ID,
					MessageFormat.format("Error getting attribute {0}", name), e1));
		}
	}

		/**
		 * Parses with Integer.parseInt, which does not trim: "42" gives 42, while " 42" or "4.2"
		 * raises NumberFormatException. That exception is rewrapped as a CoreException rather than
		 * falling back to defaultValue.
		 */
		public static int getDefaultAttribute(final IConfigurationElement element, final String name, final int defaultValue) throws CoreException {
			try {
				final String value = element.getAttribute(name);
				if (value == null) {
					return defaultValue;
				}
				return Integer.parseInt(value);
			} catch (InvalidRegistryObjectException | NumberFormatException e1) {
				throw new CoreException(new Status(IStatus.ERROR, SupportFilePluginUtils.PLUGIN_ID,
						MessageFormat.format("Error getting attribute {0}", name), e1));
			}
		}

		/**
		 * Only the exact lowercase text "true" yields true; "TRUE", "yes" or any other present
		 * value yields false, and defaultValue applies only when the attribute is absent.
		 */
		public static boolean getDefaultAttribute(final IConfigurationElement element, final String name, final boolean defaultValue) throws CoreException {
			try {
				final String value = element.getAttribute(name);
				if (value == null) {
					return defaultValue;
				}
				return "true".equals(value); //$NON-NLS-1$
			} catch (InvalidRegistryObjectException e1) {
				throw new CoreException(new Status(IStatus.ERROR, SupportFilePluginUtils.PLUGIN_ID,
						MessageFormat.format("Error getting attribute {0}", name), e1));
			}
		}

	/**
	 * Returns null for an absent attribute instead of throwing; only registry failures become a
	 * CoreException.
	 */
	@Nullable
	public static String getOptionalAttribute(final IConfigurationElement element, final String name) throws CoreException {
		try {
			return element.getAttribute(name);
		} catch (InvalidRegistryObjectException e1) {
			throw new CoreException(new Status(IStatus.ERROR, SupportFilePluginUtils.PLUGIN_ID,
					MessageFormat.format("Error getting attribute {0}", name), e1));
		}
	}

	/**
	 * Requires the attribute and parses it as a portable path, which uses forward slashes as
	 * separators on every platform.
	 */
	public static IPath getRequiredPathAttribute(final IConfigurationElement element, final String name) throws CoreException {
		final String valueString = getRequiredAttribute(element, name);
		final IPath value = Path.fromPortableString(valueString);
		if (value == null) {
			throw new CoreException(new Status(IStatus.ERROR, SupportFilePluginUtils.PLUGIN_ID,
					MessageFormat.format("Attribute {0} missing from element {1}", name, element.getName())));
		}
		return value;
	}

	/**
	 * An absent attribute is read as an empty string, so it still produces a path object rather
	 * than an exception.
	 */
	public static IPath getOptionalPathAttribute(final IConfigurationElement element, final String name) throws CoreException {
		final String valueString = getDefaultAttribute(element, name, ""); //$NON-NLS-1$
		final IPath value = Path.fromPortableString(valueString);
		if (value == null) {
			throw new CoreException(new Status(IStatus.ERROR, SupportFilePluginUtils.PLUGIN_ID,
					MessageFormat.format("Attribute {0} missing from element {1}", name, element.getName())));
		}
		return value;
	}

	/**
	 * Returns null when the attribute is absent, but a present value with invalid filter syntax
	 * raises a CoreException.
	 */
	@Nullable
	public static Filter getOptionalFilterAttribute(final IConfigurationElement element, final String name) throws CoreException {
		final String filterString = getOptionalAttribute(element, name);
		if (filterString == null) {
			return null;
		}
		Filter filter = null;
		try {
			filter = FrameworkUtil.createFilter(filterString);
		} catch (InvalidSyntaxException e1) {
			throw new CoreException(new Status(IStatus.ERROR, SupportFilePluginUtils.PLUGIN_ID,
					MessageFormat.format("Error parsing filter from attribute {0}", name), e1));
		}
		if (filter == null) {
			throw new CoreException(new Status(IStatus.ERROR, SupportFilePluginUtils.PLUGIN_ID,
					MessageFormat.format("Attribute {0} missing from element {1}", name, element.getName())));
		}
		return filter;
	}
	
	/**
	 * Returns the registry contributor's name for the element; InvalidRegistryObjectException is
	 * declared and propagates unwrapped, unlike in the attribute getters.
	 */
	public static String getContributingBundleId(final IConfigurationElement element) throws InvalidRegistryObjectException, CoreException {
		final String id = element.getContributor().getName();
		if (id == null) {
			throw new CoreException(new Status(IStatus.ERROR, SupportFilePluginUtils.PLUGIN_ID, 
					MessageFormat.format("Unable to get bundle name for {0}", element.getName())));
		}
		return id;
	}

}
