/*
 * Connects the Eclipse launch framework to the shared QmlJsLaunchManager. The pre-launch check
 * passes only while the manager has an item in the Launching state, and launch forwards everything
 * to the manager, which serves that launching item.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.connect;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;

public class QmlJavaScriptLaunchDelegate extends LaunchConfigurationDelegate {

    /**
     * @see ILaunchConfigurationDelegate#launch(ILaunchConfiguration, String,
     *      ILaunch, IProgressMonitor)
     */
    public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch,
        IProgressMonitor monitor) throws CoreException {
        QmlJsLaunchManager.getLaunchManager().launch(configuration, mode, launch, monitor);
    }

    public boolean preLaunchCheck(ILaunchConfiguration configuration, String mode, IProgressMonitor monitor)
        throws CoreException {
        return QmlJsLaunchManager.getLaunchManager().canLaunch();
    }
}
