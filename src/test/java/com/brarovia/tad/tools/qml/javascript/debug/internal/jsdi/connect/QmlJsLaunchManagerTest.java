/*
 * Drives native debug launches through their stages and follows the JavaScript Debugger launches
 * that QmlJsLaunchManager creates for them. Each test runs with debugging enabled on a fresh free
 * port and clears the preferences afterwards. start returns the application arguments, which are
 * passed to TestTarget.startDevice so that a process listens where the debugger will attach. Stage
 * FINISHED queues an item that goes through Added, Launching and Running, and a later TERMINATED
 * or ABORTED removes both the item and its tagged launch. Only one item proceeds at a time; the
 * others stay Added.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.connect;

import static com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.connect.Launches.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.qde.debug.core.IQDELaunchParticipant.LaunchStage;
import com.alrarix.tools.ide.qde.debug.internal.core.dsf.QDELaunch;
import com.alrarix.tools.ide.qde.debug.internal.core.dsf.QDELaunchSessionType;
import com.brarovia.tad.tools.qml.javascript.debug.internal.EquinoxRunner;
import com.brarovia.tad.tools.qml.javascript.debug.internal.TestTarget;
import com.brarovia.tad.tools.wst.jsdt.debug.internal.core.launching.JavaScriptProcess;
import com.brarovia.tad.tools.wst.jsdt.debug.internal.core.model.JavaScriptDebugTarget;

import java.io.Closeable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * QmlJsLaunchManager and QmlJavaScriptLaunchDelegate: one JavaScript Debugger launch at a time, attached
 * to the device stand-in on this machine, cleaned up when its native launch ends.
 */
@RunWith(EquinoxRunner.class)
public class QmlJsLaunchManagerTest
{
	private final ILaunchManager launches = DebugPlugin.getDefault().getLaunchManager();
	private IProject project;
	private int port;

	@Before
	public void setUp() throws Exception
	{
		project = project();
		port = TestTarget.freePort();
		// setUp enables debugging for every test here, so each native launch is expected to get a
		// queue item at FINISHED.
		debugging(true, port);
	}

	@After
	public void tearDown()
	{
		reset();
	}

	private void waitRunning(QDELaunch parent) throws Exception
	{
		// Running alone is not enough: the item's launch must also be set before callers read it.
		waitFor(() -> state(parent) == QmlJsLaunchManager.State.Running && item(parent).getLaunch() != null);
	}

	@Test
	public void attachesOnConnectedAndCleansUpOnTerminated() throws Exception
	{
		QDELaunch parent = launch(project, QDELaunchSessionType.DEBUGRUN);
		// start returns the argument list, turned into an array for the device process; the device
		// is closed by try-with-resources.
		try(Closeable device = TestTarget.startDevice(parent.start(null).toArray(new String[0])))
		{
			// FINISHED is the stage at which the participant queues the item, so nothing is
			// expected in the queue before it.
			parent.stage(LaunchStage.FINISHED, null);
			waitRunning(parent);
			ILaunch js = item(parent).getLaunch();
			// Exactly one tagged launch, the one belonging to this item.
			assertEquals(List.of(js), tagged());
			assertTrue(Arrays.asList(launches.getLaunches()).contains(js));
			JavaScriptProcess process = (JavaScriptProcess) js.getProcesses()[0];
			JavaScriptDebugTarget target = (JavaScriptDebugTarget) js.getDebugTarget();
			// The launch, its process and its debug target must reference one another.
			assertSame(process, target.getProcess());
			assertSame(js, target.getLaunch());
			assertTrue(process.getLabel().startsWith(new QmlJsAttachingConnector().name() + " ("));
			Map<?, ?> args = js.getLaunchConfiguration().getAttribute("argument_map", (Map<String, String>) null);
			assertNotNull(args.get("declarative_session"));
			// assertSame: the DSF session object itself must reach the argument map, not an equal
			// copy.
			assertSame(parent.getSession(), args.get("PROP_DSF_SESSION"));
			assertSame(js.getSourceLocator(), args.get("PROP_SOURCE_LOCATOR"));

			parent.stage(LaunchStage.TERMINATED, null);
			// the process ends just after its target
			waitFor(() -> queue().isEmpty() && target.isTerminated() && process.isTerminated());
			assertTrue(tagged().isEmpty());
		}
	}

	@Test
	public void secondLaunchWaitsUntilTheFirstIsTerminated() throws Exception
	{
		QDELaunch first = launch(project, QDELaunchSessionType.DEBUGRUN);
		QDELaunch second = launch(project, QDELaunchSessionType.DEBUGRUN);
		ILaunch js;
		try(Closeable device = TestTarget.startDevice(first.start(null).toArray(new String[0])))
		{
			// The second launch is started without its own device; the first device must serve the
			// first launch alone.
			second.start(null);
			first.stage(LaunchStage.FINISHED, null);
			waitRunning(first);
			js = item(first).getLaunch();
			// FINISHED while the first item is Running leaves the second item Added.
			second.stage(LaunchStage.FINISHED, null);
			// a queued launch that ends takes only its own launch away
			QDELaunch third = launch(project, QDELaunchSessionType.DEBUGRUN);
			third.start(null);
			third.stage(LaunchStage.FINISHED, null);
			third.stage(LaunchStage.TERMINATED, null);
			// The 300 ms pause gives the manager's jobs time to act on the third launch before
			// checking the second was untouched.
			Thread.sleep(300);
			assertEquals(QmlJsLaunchManager.State.Added, state(second));
			assertEquals(List.of(js), tagged());
		}
		// the device is gone: the second launch starts, then waits for a target that does not answer
		first.stage(LaunchStage.TERMINATED, null);
		waitFor(() -> item(first) == null && item(second).getLaunch() != null);
		assertEquals(QmlJsLaunchManager.State.Launching, state(second));
		// The first JavaScript launch is removed from the launch manager once its native launch
		// ends.
		assertFalse(Arrays.asList(launches.getLaunches()).contains(js));
		assertEquals(List.of(item(second).getLaunch()), tagged());

		second.stage(LaunchStage.TERMINATED, null);
		// Terminating the waiting second launch must also leave no item and no tagged launch.
		waitFor(() -> queue().isEmpty() && tagged().isEmpty());
	}

	/** A launch that fails, here for want of its argument map, or is cancelled leaves the queue; the failure is the job's result. */
	@Test
	public void failedOrCancelledLaunchLeavesTheQueue() throws Exception
	{
		// Job listeners are called from job threads, so results must tolerate concurrent writes.
		List<IStatus> results = new CopyOnWriteArrayList<IStatus>();
		IJobChangeListener listener = new JobChangeAdapter()
		{
			@Override
			public void done(IJobChangeEvent event)
			{
				// Only jobs named "JavaScript Debugger" are recorded; other jobs may end during
				// the test.
				if(event.getJob().getName().equals("JavaScript Debugger"))
					results.add(event.getResult());
			}
		};
		Job.getJobManager().addJobChangeListener(listener);
		try
		{
			// A Launch with no configuration, added with a bare working copy, gives the job no
			// argument map, so it fails.
			ILaunch failed = new Launch(null, ILaunchManager.DEBUG_MODE, null);
			QmlJsLaunchManager.getLaunchManager().addLaunch(failed, launches.getLaunchConfigurationType(
					"com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.launchConfigurationType").newInstance(null, "JavaScript Debugger"), null);
			// Both are awaited: the item's removal and the job's reported result can arrive in
			// either order.
			waitFor(() -> item(failed) == null && !results.isEmpty());
			assertEquals(IStatus.ERROR, results.get(0).getSeverity());

			QDELaunch cancelled = launch(project, QDELaunchSessionType.DEBUGRUN);
			cancelled.start(null);
			NullProgressMonitor monitor = new NullProgressMonitor();
			// A monitor already cancelled at FINISHED makes the manager drop the item rather than
			// launch it.
			monitor.setCanceled(true);
			cancelled.stage(LaunchStage.FINISHED, monitor);
			waitFor(() -> item(cancelled) == null);
		}
		finally
		{
			// The listener is removed in finally so it does not record jobs of later tests.
			Job.getJobManager().removeJobChangeListener(listener);
		}
	}

	@Test
	public void noLaunchWithoutAnItemInLaunchingState() throws Exception
	{
		// Precondition: no leftover item, so no item is in Launching state.
		assertTrue(queue().isEmpty());
		ILaunchConfigurationWorkingCopy wc = launches.getLaunchConfigurationType(
				"com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.launchConfigurationType").newInstance(null, "JavaScript Debugger");
		// preLaunchCheck refuses because no queued item is Launching.
		assertFalse(new QmlJavaScriptLaunchDelegate().preLaunchCheck(wc, ILaunchManager.DEBUG_MODE, null));
		// A direct launch still returns an ILaunch, but it is not registered and has no process or
		// debug target.
		ILaunch launch = wc.launch(ILaunchManager.DEBUG_MODE, null);
		assertFalse(Arrays.asList(launches.getLaunches()).contains(launch));
		assertEquals(0, launch.getProcesses().length);
		assertNull(launch.getDebugTarget());
		// nor through the manager itself
		QmlJsLaunchManager.getLaunchManager().launch(wc, ILaunchManager.DEBUG_MODE, launch, null);
		assertEquals(0, launch.getProcesses().length);
	}
}
