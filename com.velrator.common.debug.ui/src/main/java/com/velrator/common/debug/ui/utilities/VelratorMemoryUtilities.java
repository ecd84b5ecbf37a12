/*
 * Stores and reads string values in a project's preference scope, grouped under a qualifier node
 * and a key, and finds the workspace project named by a launch configuration. getProject supplies
 * the IProject that the save and read methods take. A null project makes writes do nothing and
 * reads return an empty string.
 */
package com.velrator.common.debug.ui.utilities;

import com.velrator.common.debug.ui.CommonDebugPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.osgi.service.prefs.Preferences;

/**
 * Util function
 */
public class VelratorMemoryUtilities {

    private static final String ATTR_PROJECT_NAME = "org.eclipse.cdt.launch.PROJECT_ATTR";
    
    
    private VelratorMemoryUtilities() {
    }
    
    
    public static void createMainNode(IProject proj, String qualifier) {
        if (proj != null) {
            IScopeContext context = new ProjectScope(proj);
            // getNode creates the node in memory if it is absent; the result is dropped and
            // nothing is flushed here.
            context.getNode(qualifier);
        }
    }
    
    public static void saveDefaultValueNode(IProject proj, String qualifier, String key, String defValue) {
        if (proj != null) {
            IScopeContext context = new ProjectScope(proj);
            Preferences node = context.getNode(qualifier);
            
            setNodeValue(node, key, defValue);
        }
    }
    
    private static void setNodeValue(Preferences node, String key, String defValue) {
        try {
            if (node != null) {
                node.put(key, defValue);
                // Flushing writes the value to the project's store at once; a failure in put or
                // flush is logged, not thrown.
                node.flush();
            }
        } catch (Exception e) {
            CommonDebugPlugin.logError(e.getMessage(), e);
        }
    }
    
    public static String getValueFromNode(IProject proj, String qualifier, String key) {
        String value = "";
        
        if (proj != null) {
            IScopeContext context = new ProjectScope(proj);
            IEclipsePreferences node = context.getNode(qualifier);
            // A missing key also gives "", so callers cannot tell it apart from a null project.
            value = node.get(key, "");
        }
        
        return value;
    }
    
    public static IProject getProject(ILaunchConfiguration launchConfig) {
        String projectName = "";
        
        if (launchConfig != null) {
            try {
                projectName = launchConfig.getAttribute(ATTR_PROJECT_NAME, projectName);
                
                // The workspace root returns a handle whether or not the project exists.
                return ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
            } catch (CoreException e) {
                CommonDebugPlugin.logError(e.getMessage(), e);
            }
        }
        
        // Reached for a null configuration or when reading the attribute fails.
        return null;
    }
}
