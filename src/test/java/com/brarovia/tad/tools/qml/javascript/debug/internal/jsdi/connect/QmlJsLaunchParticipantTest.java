/*
 * Tests the participant that QDELaunch consults for its native launches. It supplies the
 * debugger's application arguments from the preferences and is enabled only for debug runs of
 * JavaScript projects. It shows the activation prompt at most once per launch, and queues the
 * JavaScript Debugger working copy at FINISHED. tearDown resets the preferences and deletes every
 * breakpoint; promptsOncePerLaunch calls it first so it starts with no breakpoints and no stored
 * answer. The prompt is counted through an SWT Show filter that closes each prompt shell.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.connect;

import static com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.connect.Launches.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.qde.debug.core.IQDELaunchParticipant.LaunchStage;
import com.alrarix.tools.ide.qde.debug.internal.core.dsf.QDELaunch;
import com.alrarix.tools.ide.qde.debug.internal.core.dsf.QDELaunchSessionType;
import com.brarovia.tad.tools.qml.core.uia.AssetResolver;
import com.brarovia.tad.tools.qml.core.uia.Selector;
import com.brarovia.tad.tools.qml.javascript.debug.internal.ActivateDebuggerPrompt;
import com.brarovia.tad.tools.qml.javascript.debug.internal.EquinoxRunner;
import com.brarovia.tad.tools.qml.javascript.debug.internal.QmlJsDebugPlugin;
import com.brarovia.tad.tools.qml.javascript.debug.internal.TestTarget;
import com.brarovia.tad.tools.qml.javascript.debug.internal.breakpoints.QmlJSLineBreakpoint;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.debug.core.sourcelookup.CProjectSourceContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IPersistableSourceLocator;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupDirector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The participant in the native launch: application arguments, when it takes part, the prompt at
 * STARTED and the JavaScript Debugger working copy queued at FINISHED.
 */
@RunWith(EquinoxRunner.class)
public class QmlJsLaunchParticipantTest
{
	private IProject project;

	@Before
	public void setUp() throws Exception
	{
		project = project();
	}

	@After
	public void tearDown() throws Exception
	{
		reset();
		// true deletes the breakpoint markers as well, so the next test starts without any
		// breakpoints.
		DebugPlugin.getDefault().getBreakpointManager().removeBreakpoints(DebugPlugin.getDefault().getBreakpointManager().getBreakpoints(), true);
	}

	private static QmlJsLaunchParticipant participant()
	{
		// get throws NoSuchElementException if no such participant is registered, failing the test
		// at once.
		return (QmlJsLaunchParticipant) QDELaunch.getParticipants().stream().filter(p -> p instanceof QmlJsLaunchParticipant).findFirst().get();
	}

	@Test
	public void argumentsOnlyWhenDebugging() throws Exception
	{
		debugging(true, 6123);
		// Example: port 6123 gives the single argument "-qmljsdebugger=port:6123,block".
		assertEquals(List.of("-qmljsdebugger=port:6123,block"), participant().getApplicationArguments(null));
		debugging(false, 6123);
		// When debugging is off the port is ignored and no arguments are given.
		assertEquals(List.of(), participant().getApplicationArguments(null));
	}

	@Test
	public void enabledForDebugRunsOfJavaScriptProjects() throws Exception
	{
		assertTrue(participant().isEnabled(null, project, QDELaunchSessionType.DEBUGRUN));
		assertFalse(participant().isEnabled(null, project, QDELaunchSessionType.RUN));
		IProject plain = project.getWorkspace().getRoot().getProject("plain");
		// The project may remain from an earlier run, so it is created only if absent, then opened
		// either way.
		if(!plain.exists())
		{
			plain.create(null);
		}
		plain.open(null);
		assertFalse(participant().isEnabled(null, plain, QDELaunchSessionType.DEBUGRUN));
		// the native launch asks it the same
		assertEquals(List.of(), launch(plain, QDELaunchSessionType.DEBUGRUN).start(null));
	}

	@Test
	public void promptsOncePerLaunch() throws Exception
	{
		// Debugging is not enabled here; after reset the prompt is what asks whether to enable it.
		tearDown();
		Display display = Display.getDefault();
		// A one-element array lets the lambda count, as captured locals must be effectively final.
		int[] prompts = { 0 };
		Listener closer = e -> {
			if(e.widget instanceof Shell && e.widget.getData() instanceof ActivateDebuggerPrompt)
			{
				prompts[0]++;
				// The close is posted to the display queue instead of running inside the Show
				// event itself.
				display.asyncExec(((Shell) e.widget)::close);
			}
		};
		display.addFilter(SWT.Show, closer);
		try
		{
			QDELaunch none = launch(project, QDELaunchSessionType.DEBUGRUN);
			none.start(null);
			none.stage(LaunchStage.TERMINATED, null);
			// Without any breakpoint the launch does not prompt.
			assertEquals(0, prompts[0]);
			// A single breakpoint in a JavaScript file is enough to make later launches prompt.
			QmlJSLineBreakpoint.createLineBreakpoint(project.getFile("assets/js/logic.js"), 5, -1, -1, new HashMap<String, Object>(), true);

			QDELaunch first = launch(project, QDELaunchSessionType.DEBUGRUN);
			// The prompt appears during start, and since it was closed without enabling debugging,
			// no arguments are returned.
			assertEquals(List.of(), first.start(null));
			assertEquals(1, prompts[0]);
			first.stage(LaunchStage.STARTED, null);
			// Reaching STARTED does not prompt again for a launch that already prompted.
			assertEquals(1, prompts[0]);
			first.stage(LaunchStage.TERMINATED, null);

			QDELaunch second = launch(project, QDELaunchSessionType.DEBUGRUN);
			second.start(null);
			second.stage(LaunchStage.TERMINATED, null);
			// A new launch counts separately, so the total reaches two.
			assertEquals(2, prompts[0]);

			// With the question preference false, later launches do not prompt at all.
			PREFS.putBoolean(QmlJsDebugPlugin.ENABLE_DEBUG_QUESTION, false);
			QDELaunch third = launch(project, QDELaunchSessionType.DEBUGRUN);
			third.start(null);
			third.stage(LaunchStage.TERMINATED, null);
			assertEquals(2, prompts[0]);
		}
		finally
		{
			// The filter is removed in finally, since it is registered on the shared default
			// display.
			display.removeFilter(SWT.Show, closer);
		}
	}

	@Test
	public void finishedQueuesTheJavaScriptDebuggerLaunch() throws Exception
	{
		int port = TestTarget.freePort();
		debugging(true, port);
		QDELaunch launch = launch(project, QDELaunchSessionType.DEBUGRUN);
		launch.start(null);
		launch.stage(LaunchStage.FINISHED, null);
		QmlJsLaunchManager.LaunchItem item = item(launch);
		ILaunchConfiguration wc = item.getConfiguration();
		assertEquals("JavaScript Debugger", wc.getName());
		assertEquals("com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.launchConfigurationType", wc.getType().getIdentifier());
		Map<?, ?> args = wc.getAttribute("argument_map", (Map<String, String>) null);
		// Host and port come from the target configuration and the preferences, both stored as
		// strings.
		assertEquals("127.0.0.1", args.get("host"));
		assertEquals(Integer.toString(port), args.get("port"));
		assertEquals(project.getFile("assets/main.qml"), ((AssetResolver) args.get("uia_resolver")).getFile(new java.net.URI("asset:///main.qml"), null));
		// The device reported a 720x720 screen, which becomes the only selector.
		assertArrayEquals(new Selector[] { new Selector("720x720") }, (Selector[]) args.get("uia_selectors"));
		assertEquals("qmljs.attaching.connector", wc.getAttribute("connector_id", ""));
		String locatorId = wc.getAttribute(ILaunchConfiguration.ATTR_SOURCE_LOCATOR_ID, "");
		assertEquals("com.brarovia.tad.tools.wst.jsdt.debug.core.sourceLocator", locatorId);
		// The locator is rebuilt from the saved memento to prove the stored memento names the
		// project as its first source container.
		IPersistableSourceLocator locator = DebugPlugin.getDefault().getLaunchManager().newSourceLocator(locatorId);
		locator.initializeFromMemento(wc.getAttribute(ILaunchConfiguration.ATTR_SOURCE_LOCATOR_MEMENTO, ""));
		assertEquals(project, ((CProjectSourceContainer) ((AbstractSourceLookupDirector) locator).getSourceContainers()[0]).getProject());

		// nothing listens on the port: the launch waits for the target until the native launch ends
		waitFor(() -> item.getLaunch() != null);
		// With no listener the item stays Launching; it never reaches Running.
		assertEquals(QmlJsLaunchManager.State.Launching, item.getState());
		assertEquals(List.of(item.getLaunch()), tagged());
		// ABORTED removes the item and its tagged launch just as TERMINATED does.
		launch.stage(LaunchStage.ABORTED, null);
		waitFor(() -> queue().isEmpty() && tagged().isEmpty());
		assertNull(item(launch));
	}
}
