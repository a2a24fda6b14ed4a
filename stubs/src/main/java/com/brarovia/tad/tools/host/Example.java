/*
 * Stand-in for the IDE user's debug session on the example app (the host's part, run inside OSGi):
 * imports the app, toggles a breakpoint through the plug-in, runs the native debug launch with the
 * device stand-in, prints the stop (thread, frames, variables, an evaluation), resumes and ends it.
 */
package com.brarovia.tad.tools.host;

import java.io.Closeable;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.alrarix.tools.bbt.core.deployment.DeviceInfo;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetConfiguration;
import com.alrarix.tools.ide.qde.debug.core.IQDELaunchParticipant.LaunchStage;
import com.alrarix.tools.ide.qde.debug.internal.core.dsf.QDELaunch;
import com.alrarix.tools.ide.qde.debug.internal.core.dsf.QDELaunchSessionType;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.StackFrame;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.ThreadReference;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.Variable;
import com.brarovia.tad.tools.wst.jsdt.debug.internal.core.model.JavaScriptDebugTarget;
import com.brarovia.tad.tools.wst.jsdt.debug.internal.core.model.JavaScriptThread;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;

public final class Example
{
	private static final File APP = new File("example/app").getAbsoluteFile();
	private static final int LINE = 5;

	private Example()
	{
	}

	public static void main(String[] args) throws Exception
	{
		IProject project = Workspace.importProject("example", APP);
		InstanceScope.INSTANCE.getNode(EclipseHost.PLUGIN).putBoolean(EclipseHost.PLUGIN + ".debug_enabled", true);

		// the editor's Toggle Breakpoint, through the plug-in's toggle target
		IFile file = project.getFile("assets/js/logic.js");
		Object toggle = Platform.getBundle(EclipseHost.PLUGIN).loadClass("com.brarovia.tad.tools.qml.javascript.debug.internal.adapters.QmlScriptAdapterFactory")
				.getMethod("getToggleBreakpointAdapter").invoke(null);
		toggle.getClass().getMethod("addBreakpoint", IResource.class, IDocument.class, int.class)
				.invoke(toggle, file, new Document(Files.readString(file.getLocation().toFile().toPath())), LINE);
		System.out.println("Breakpoint: " + file.getFullPath() + " line " + LINE);

		// the IDE's debug views listen to debug events (DebugPlugin dispatches them, and runs its
		// asyncExec runnables, only while someone listens)
		BlockingQueue<DebugEvent> events = new LinkedBlockingQueue<DebugEvent>();
		DebugPlugin.getDefault().addDebugEventListener(set -> {
			for(DebugEvent e : set)
			{
				if(e.getSource() instanceof JavaScriptDebugTarget)
				{
					events.add(e);
				}
			}
		});
		NullProgressMonitor monitor = new NullProgressMonitor();
		BBTTargetConfiguration device = new BBTTargetConfiguration(Map.of(BBTTargetConfiguration.HOSTNAME, "127.0.0.1"),
				new DeviceInfo(Map.of("screen_width", "720", "screen_height", "720")));
		QDELaunch launch = new QDELaunch(null, ILaunchManager.DEBUG_MODE, project, QDELaunchSessionType.DEBUGRUN, device);
		List<String> appArgs = new ArrayList<String>(launch.start(monitor));
		System.out.println("STARTED, application arguments: " + appArgs);
		appArgs.add(APP.getPath());
		// The app is started in this JVM from the system class loader, outside OSGi, instead of on
		// a device that the IDE would deploy to; the returned Closeable ends it.
		Closeable app = (Closeable) ClassLoader.getSystemClassLoader().loadClass("com.brarovia.tad.tools.qml.device.QmlDevice")
				.getMethod("start", String[].class).invoke(null, (Object) appArgs.toArray(new String[0]));
		launch.stage(LaunchStage.FINISHED, monitor);
		System.out.println("FINISHED, waiting for the stop");

		JavaScriptDebugTarget target = (JavaScriptDebugTarget) next(events, DebugEvent.SUSPEND).getSource();
		JavaScriptThread stop = target.getSuspendedThread();
		ThreadReference thread = stop.getThreadReference();
		System.out.println("Suspended: thread \"" + thread.name() + "\" in " + target.getLaunch().getLaunchConfiguration().getName());
		List<? extends StackFrame> frames = thread.frames();
		for(int i = 0; i < frames.size(); i++)
		{
			StackFrame f = frames.get(i);
			String script = new File(f.location().scriptReference().sourceURI().getPath()).getName();
			System.out.println("  #" + i + " " + f.location().functionName() + " at " + script + ":" + f.location().lineNumber());
		}
		System.out.println("Variables of #0:");
		for(Variable v : frames.get(0).variables())
		{
			System.out.println("  " + v.name() + " = " + v.value().valueString());
		}
		System.out.println("Evaluate root.title: " + stop.evaluate("root.title").getValueString());

		stop.resume();
		next(events, DebugEvent.TERMINATE);
		System.out.println("Resumed: the app ran to its end, the debug target terminated");
		launch.stage(LaunchStage.TERMINATED, monitor);
		app.close();
		for(int i = 0; i < 100 && DebugPlugin.getDefault().getLaunchManager().getLaunches().length > 0; i++)
		{
			Thread.sleep(50);
		}
		System.out.println("TERMINATED, launches left: " + DebugPlugin.getDefault().getLaunchManager().getLaunches().length);
	}

	private static DebugEvent next(BlockingQueue<DebugEvent> events, int kind) throws InterruptedException
	{
		for(DebugEvent e; (e = events.poll(30, TimeUnit.SECONDS)) != null;)
		{
			if(e.getKind() == kind)
			{
				return e;
			}
		}
		throw new IllegalStateException("no debug event " + kind);
	}
}
