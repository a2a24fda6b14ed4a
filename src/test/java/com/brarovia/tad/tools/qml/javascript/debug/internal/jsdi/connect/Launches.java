/*
 * Builds the workspace project and native debug launches that the launch tests drive, and sets and
 * clears the plugin preferences that turn JavaScript debugging on and choose its port.
 * QmlJsLaunchManager's private static queue is read by reflection and copied under the list's own
 * lock, so tests can iterate it while the manager's jobs change it. Lookups by native launch go
 * through that copy. waitFor polls such checks every 20 ms and fails after 15 s, the shared
 * timeout of these tests.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.connect;

import static org.junit.Assert.assertTrue;

import com.alrarix.tools.bbt.core.deployment.DeviceInfo;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetConfiguration;
import com.alrarix.tools.ide.qde.debug.internal.core.dsf.QDELaunch;
import com.alrarix.tools.ide.qde.debug.internal.core.dsf.QDELaunchSessionType;
import com.brarovia.tad.tools.host.Workspace;
import com.brarovia.tad.tools.qml.javascript.debug.internal.QmlJsDebugPlugin;
import com.brarovia.tad.tools.qml.javascript.debug.internal.TestTarget;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;

/**
 * Launch fixtures: the example app as a JavaScript project, native launches whose target configuration
 * names this machine, preferences, and a look into QmlJsLaunchManager's queue.
 */
final class Launches
{
	/**
	 * Instance-scope values persist across tests until reset removes them, so every test that sets
	 * them must reset afterwards.
	 */
	static final IEclipsePreferences PREFS = InstanceScope.INSTANCE.getNode(QmlJsDebugPlugin.PLUGIN_ID);
	/** DebugPlugin dispatches events and runs asyncExec runnables only while someone listens, as the IDE's views do. */
	static final IDebugEventSetListener LISTENER = events -> {};

	private Launches()
	{
	}

	static IProject project() throws Exception
	{
		DebugPlugin.getDefault().addDebugEventListener(LISTENER);
		return Workspace.importProject("launch", TestTarget.APP);
	}

	static QDELaunch launch(IProject project, QDELaunchSessionType type)
	{
		return new QDELaunch(null, ILaunchManager.DEBUG_MODE, project, type, new BBTTargetConfiguration(Map.of(BBTTargetConfiguration.HOSTNAME,
				"127.0.0.1"), new DeviceInfo(Map.of("screen_width", "720", "screen_height", "720"))));
	}

	static void debugging(boolean on, int port)
	{
		PREFS.putBoolean(QmlJsDebugPlugin.JS_DEBUG_ENABLED, on);
		// The port is stored as a string; the participant test reads it back through
		// Integer.toString for comparison.
		PREFS.put(QmlJsDebugPlugin.DEBUG_PORT_PREFERENCE, Integer.toString(port));
	}

	static void reset()
	{
		// Keys are removed rather than set to false, so each test starts from the plugin's
		// defaults, including the prompt question.
		PREFS.remove(QmlJsDebugPlugin.JS_DEBUG_ENABLED);
		PREFS.remove(QmlJsDebugPlugin.DEBUG_PORT_PREFERENCE);
		PREFS.remove(QmlJsDebugPlugin.ENABLE_DEBUG_QUESTION);
	}

	@SuppressWarnings("unchecked")
	static List<QmlJsLaunchManager.LaunchItem> queue() throws Exception
	{
		Field f = QmlJsLaunchManager.class.getDeclaredField("queue");
		f.setAccessible(true);
		// get(null) reads a static field; a null queue is treated as empty rather than failing.
		List<QmlJsLaunchManager.LaunchItem> queue = (List<QmlJsLaunchManager.LaunchItem>) f.get(null);
		if(queue == null)
		{
			return new ArrayList<QmlJsLaunchManager.LaunchItem>();
		}
		// The copy is taken while holding the list's monitor so no job can modify it mid-copy;
		// callers iterate the copy unlocked.
		synchronized(queue)
		{
			return new ArrayList<QmlJsLaunchManager.LaunchItem>(queue);
		}
	}

	/** The queued item of that native launch, or null. */
	static QmlJsLaunchManager.LaunchItem item(ILaunch parent) throws Exception
	{
		for(QmlJsLaunchManager.LaunchItem item : queue())
		{
			// Matches by identity: each native launch has its own item.
			if(item.getParent() == parent)
			{
				return item;
			}
		}
		return null;
	}

	static QmlJsLaunchManager.State state(ILaunch parent) throws Exception
	{
		QmlJsLaunchManager.LaunchItem item = item(parent);
		return item == null ? null : item.getState();
	}

	/** The registered launches the manager tagged as its own. */
	static List<ILaunch> tagged()
	{
		List<ILaunch> result = new ArrayList<ILaunch>();
		for(ILaunch l : DebugPlugin.getDefault().getLaunchManager().getLaunches())
		{
			// Any non-null value of this attribute counts as a launch the manager tagged.
			if(l.getAttribute("declarative_launch") != null)
			{
				result.add(l);
			}
		}
		return result;
	}

	/**
	 * Unlike a plain BooleanSupplier, this lets checks call the reflective helpers, which throw
	 * checked exceptions.
	 */
	interface Condition
	{
		boolean holds() throws Exception;
	}

	static void waitFor(Condition done) throws Exception
	{
		// The condition is tested before each sleep, so an already-true condition returns at once;
		// after 15000 ms the assertion fails with "timed out".
		long end = System.currentTimeMillis() + 15000;
		while(!done.holds())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
