// Stand-in for the IDE's native launch participant, registered at the extension point
// com.alrarix.tools.ide.qde.debug.core.launchParticipants (element "participant", attribute "class").
package com.alrarix.tools.ide.qde.debug.core;

import java.util.List;

import com.alrarix.tools.ide.qde.debug.internal.core.dsf.QDELaunchSessionType;
import com.alrarix.tools.ide.target.core.ITargetConfiguration;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;

public interface IQDELaunchParticipant {

	enum LaunchStage {
		STARTED,
		FINISHED,
		ABORTED,
		TERMINATED
	}

	/** Arguments added to the application's command line. */
	List<String> getApplicationArguments(ILaunch launch);

	boolean isEnabled(ILaunch launch, IProject project, QDELaunchSessionType sessionType);

	void handleLaunchStageChange(ILaunch launch, IProject project, ITargetConfiguration configuration, LaunchStage launchStage, IProgressMonitor monitor);
}
