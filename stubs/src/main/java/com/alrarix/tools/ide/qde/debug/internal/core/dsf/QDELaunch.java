// Stand-in for the IDE's native (DSF) launch: owns a DSF session and calls the registered launch
// participants enabled for its project and session type: start() gives STARTED and collects their
// application arguments; stage() gives FINISHED, ABORTED or TERMINATED (the last two end the DSF session).
package com.alrarix.tools.ide.qde.debug.internal.core.dsf;

import java.util.ArrayList;
import java.util.List;

import com.alrarix.tools.ide.qde.debug.core.IQDELaunchParticipant;
import com.alrarix.tools.ide.qde.debug.core.IQDELaunchParticipant.LaunchStage;
import com.alrarix.tools.ide.target.core.ITargetConfiguration;

import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.Launch;

public class QDELaunch extends Launch {

	public static final String PARTICIPANTS_POINT = "com.alrarix.tools.ide.qde.debug.core.launchParticipants"; //$NON-NLS-1$

	private static List<IQDELaunchParticipant> participants;

	private final IProject project;
	private final QDELaunchSessionType sessionType;
	private final ITargetConfiguration target;
	private final DsfSession session;
	private final List<IQDELaunchParticipant> enabled = new ArrayList<IQDELaunchParticipant>();

	public QDELaunch(ILaunchConfiguration configuration, String mode, IProject project, QDELaunchSessionType sessionType, ITargetConfiguration target) {
		super(configuration, mode, null);
		this.project = project;
		this.sessionType = sessionType;
		this.target = target;
		this.session = DsfSession.startSession("QDELaunch " + project.getName()); //$NON-NLS-1$
	}

	/** The registered participants, created once and shared by all launches. */
	public static synchronized List<IQDELaunchParticipant> getParticipants() {
		if (participants == null) {
			participants = new ArrayList<IQDELaunchParticipant>();
			for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(PARTICIPANTS_POINT)) {
				try {
					participants.add((IQDELaunchParticipant) element.createExecutableExtension("class")); //$NON-NLS-1$
				} catch (CoreException e) {
					ILog.of(QDELaunch.class).log(e.getStatus());
				}
			}
		}
		return participants;
	}

	public DsfSession getSession() {
		return session;
	}

	/** Gives STARTED to the enabled participants, then returns their application arguments. */
	public List<String> start(IProgressMonitor monitor) {
		for (IQDELaunchParticipant participant : getParticipants()) {
			if (participant.isEnabled(this, project, sessionType)) {
				enabled.add(participant);
			}
		}
		stage(LaunchStage.STARTED, monitor);
		List<String> arguments = new ArrayList<String>();
		for (IQDELaunchParticipant participant : enabled) {
			arguments.addAll(participant.getApplicationArguments(this));
		}
		return arguments;
	}

	public void stage(LaunchStage stage, IProgressMonitor monitor) {
		for (IQDELaunchParticipant participant : enabled) {
			participant.handleLaunchStageChange(this, project, target, stage, monitor);
		}
		if (stage == LaunchStage.ABORTED || stage == LaunchStage.TERMINATED) {
			DsfSession.endSession(session);
		}
	}
}
