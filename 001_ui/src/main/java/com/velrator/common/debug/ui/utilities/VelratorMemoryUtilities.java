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

    private static final String PRO_ATTR = "org.eclipse.cdt.launch.PROJECT_ATTR";
    
    
    private VelratorMemoryUtilities() {
    }
    
    
    public static void createMainNode(IProject proj, String pgIdtNode) {
        if (proj != null) {
            IScopeContext context = new ProjectScope(proj);
            Preferences pgNode = context.getNode(pgIdtNode);
        }
    }
    
    public static void saveDefaultValueNode(IProject proj, String pgIDNode, String key, String defValue) {
        if (proj != null) {
            IScopeContext context = new ProjectScope(proj);
            Preferences pgNode = context.getNode(pgIDNode);
            
            setNodeValue(pgNode, key, defValue);
        }
    }
    
    private static void setNodeValue(Preferences pgNode, String key, String defValue) {
        try {
            if (pgNode != null) {
                pgNode.put(key, defValue);
                pgNode.flush();
            }
        } catch (Exception e) {
            CommonDebugPlugin.logError(e.getMessage(), e);
        }
    }
    
    public static String getValueFromNode(IProject proj, String namePluginId, String nameID) {
        String valueFromPG = "";
        
        if (proj != null) {
            IScopeContext context = new ProjectScope(proj);
            IEclipsePreferences pgNode = context.getNode(namePluginId);
            valueFromPG = pgNode.get(nameID, "");
        }
        
        return valueFromPG;
    }
    
    public static IProject getProject(ILaunchConfiguration fLaunchConfig) {
        String projectName = "";
        
        if (fLaunchConfig != null) {
            try {
                projectName = fLaunchConfig.getAttribute(PRO_ATTR, projectName);
                
                return ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
            } catch (CoreException e) {
                CommonDebugPlugin.logError(e.getMessage(), e);
            }
        }
        
        return null;
    }
}
