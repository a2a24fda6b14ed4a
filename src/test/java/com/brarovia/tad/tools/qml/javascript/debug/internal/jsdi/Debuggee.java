/*
 * Test fixture that starts the example app on a device with the QML JavaScript debugger blocking
 * on a free port, connects a declarative session, and attaches a VirtualMachineImpl through
 * QmlJsAttachingConnector. Every request the VM sends passes through Spy, so tests can count
 * commands. A debug event listener queues the sources of suspend events, which stop() drains to
 * wait for the target's next suspension. Tests register breakpoints first, then call target(),
 * then stop(). close() terminates everything and deletes every JavaScript breakpoint so the next
 * test starts clean.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi;

import com.brarovia.tad.tools.host.Workspace;
import com.brarovia.tad.tools.qml.core.uia.AssetResolver;
import com.brarovia.tad.tools.qml.core.uia.Selector;
import com.brarovia.tad.tools.qml.core.uia.UIAdaptability;
import com.brarovia.tad.tools.qml.declarative.commands.JQCommand;
import com.brarovia.tad.tools.qml.declarative.connection.DeclarativeSessionManager.DeclarativeSession;
import com.brarovia.tad.tools.qml.declarative.transport.DeclarativeRequest;
import com.brarovia.tad.tools.qml.javascript.debug.internal.TestTarget;
import com.brarovia.tad.tools.qml.javascript.debug.internal.breakpoints.QmlJSLineBreakpoint;
import com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.connect.QmlJsAttachingConnector;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.ScriptReference;
import com.brarovia.tad.tools.wst.jsdt.debug.core.model.JavaScriptDebugModel;
import com.brarovia.tad.tools.wst.jsdt.debug.internal.core.breakpoints.JavaScriptLineBreakpoint;
import com.brarovia.tad.tools.wst.jsdt.debug.internal.core.launching.JavaScriptProcess;
import com.brarovia.tad.tools.wst.jsdt.debug.internal.core.model.JavaScriptDebugTarget;
import com.brarovia.tad.tools.wst.jsdt.debug.internal.core.model.JavaScriptThread;
import com.brarovia.tad.tools.wst.jsdt.debug.transport.DebugSession;
import com.brarovia.tad.tools.wst.jsdt.debug.transport.exception.DisconnectedException;
import com.brarovia.tad.tools.wst.jsdt.debug.transport.exception.TimeoutException;

import java.io.Closeable;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.eclipse.cdt.debug.core.sourcelookup.CProjectSourceContainer;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;

/**
 * The device on the example app and a VM attached to it with the argument map the launch builds;
 * target() adds the JSDT debug target, which resumes the blocked app. Requests go through a spy.
 */
public final class Debuggee implements Closeable
{
	/**
	 * The project is imported once, when the class loads. Failure surfaces as an
	 * IllegalStateException wrapped in the class initialisation error.
	 */
	public static final IProject PROJECT = project();
	public final Closeable device;
	public final DeclarativeSession session;
	public final Spy spy;
	public final VirtualMachineImpl vm;
	public JavaScriptDebugTarget target;
	/**
	 * Holds the source of each SUSPEND event, added by the listener on the debug event thread and
	 * taken by stop() on the test thread.
	 */
	private final BlockingQueue<Object> stops = new LinkedBlockingQueue<Object>();
	private final IDebugEventSetListener listener = events -> {
		for(DebugEvent e : events)
			if(e.getKind() == DebugEvent.SUSPEND)
				stops.add(e.getSource());
	};

	/**
	 * Uses no selectors and no DSF session.
	 */
	public Debuggee() throws Exception
	{
		this(null, null);
	}

	public Debuggee(Selector[] selectors, DsfSession dsf) throws Exception
	{
		// The asset resolver comes from UIAdaptability for the imported project.
		this(selectors, dsf, UIAdaptability.get(PROJECT));
	}

	public Debuggee(Selector[] selectors, DsfSession dsf, AssetResolver resolver) throws Exception
	{
		int port = TestTarget.freePort();
		// The ",block" option makes the app wait for the debugger before running any script, so
		// breakpoints set before target() are not missed.
		device = TestTarget.startDevice("-qmljsdebugger=port:" + port + ",block");
		session = TestTarget.connect(port);
		// The VM is given the spy instead of the real session, so every request is recorded before
		// it is sent on.
		spy = new Spy(session.getDebugSession());
		AbstractSourceLookupDirector locator = (AbstractSourceLookupDirector) DebugPlugin.getDefault().getLaunchManager()
				.newSourceLocator("com.brarovia.tad.tools.wst.jsdt.debug.core.sourceLocator");
		// Sources are looked up only in the imported project.
		locator.setSourceContainers(new ISourceContainer[] { new CProjectSourceContainer(PROJECT, false) });
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("declarative_session", spy);
		args.put("PROP_SOURCE_LOCATOR", locator);
		args.put("uia_resolver", resolver);
		args.put("uia_selectors", selectors);
		args.put("PROP_DSF_SESSION", dsf);
		// The connector reads its inputs from this map. selectors and dsf may be null, as they are
		// with the no-argument constructor.
		vm = (VirtualMachineImpl) new QmlJsAttachingConnector().attach(args);
	}

	private static IProject project()
	{
		try
		{
			return Workspace.importProject("app", TestTarget.APP);
		}
		catch(Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** A registered breakpoint on a line of a file of the project, e.g. "assets/main.qml". */
	public static JavaScriptLineBreakpoint breakpoint(String file, int line) throws Exception
	{
		// The result is cast to JavaScriptLineBreakpoint, so callers can set conditions and marker
		// attributes on it.
		return (JavaScriptLineBreakpoint) QmlJSLineBreakpoint.createLineBreakpoint(PROJECT.getFile(file), line, -1, -1,
				new HashMap<String, Object>(), true);
	}

	/** Adds assets/720x720/main.qml, the 720x720 selector's variant of main.qml; gives its folder. */
	public static IFolder variant() throws CoreException
	{
		IFolder folder = PROJECT.getFolder("assets/720x720");
		// IFolder.create throws if the folder already exists, so a caller must delete it
		// afterwards, as findsScriptsThroughUiAdaptability does in its finally block.
		folder.create(true, true, null);
		folder.getFile("main.qml").create(PROJECT.getFile("assets/main.qml").getContents(), true, null);
		return folder;
	}

	/** The debug target as the launch makes it: takes the breakpoints and resumes the app. */
	public JavaScriptDebugTarget target()
	{
		// The listener is added before the target is built, so a suspension that happens right
		// after the app resumes is still queued.
		DebugPlugin.getDefault().addDebugEventListener(listener);
		Launch launch = new Launch(null, ILaunchManager.DEBUG_MODE, null);
		target = new JavaScriptDebugTarget(vm, new JavaScriptProcess(launch, "js"), launch, true, false);
		return target;
	}

	/** Waits for the target's next suspension and gives its thread. */
	public JavaScriptThread stop() throws Exception
	{
		// Waits up to ten seconds for each event and skips events from any other source. The wait
		// restarts after each skipped event, so the loop ends only after ten quiet seconds.
		for(Object source; (source = stops.poll(10, TimeUnit.SECONDS)) != null;)
			if(source == target)
				return target.getSuspendedThread();
		throw new AssertionError("no stop");
	}

	/** The VM's script of a file of the project. */
	public ScriptReference script(String file)
	{
		URI uri = PROJECT.getFile(file).getLocationURI();
		// Matches on the file's location URI and gives null when the VM has no such script.
		for(ScriptReference s : vm.allScripts())
			if(uri.equals(s.sourceURI()))
				return s;
		return null;
	}

	/** The line of the top frame of the current stop. */
	public int line()
	{
		return vm.getThread().frame(0).location().lineNumber();
	}

	/**
	 * Polls the condition every 20 ms until it holds or ms milliseconds pass. For example, ms =
	 * 100 allows about five polls.
	 */
	public static boolean await(BooleanSupplier condition, long ms) throws InterruptedException
	{
		long end = System.currentTimeMillis() + ms;
		while(!condition.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(20);
		// Checks once more after the deadline, so a condition that became true during the last
		// sleep still counts.
		return condition.getAsBoolean();
	}

	public void close() throws IOException
	{
		// Removing the listener first keeps suspend events from the shutdown out of the queue.
		DebugPlugin.getDefault().removeDebugEventListener(listener);
		vm.terminate();
		device.close();
		session.dispose();
		IBreakpointManager manager = DebugPlugin.getDefault().getBreakpointManager();
		try
		{
			// Removes every JavaScript breakpoint and deletes its marker (true), since breakpoints
			// are registered globally and would otherwise carry over into the next test.
			manager.removeBreakpoints(manager.getBreakpoints(JavaScriptDebugModel.MODEL_ID), true);
		}
		catch(CoreException e)
		{
			// Closeable allows only IOException, so the CoreException is wrapped.
			throw new IOException(e);
		}
	}

	/** The session the VM talks through, recording each request it sends. */
	public static final class Spy extends DebugSession
	{
		private final DebugSession real;
		/**
		 * Copy-on-write because the VM may add requests from its own threads while a test iterates
		 * the list in sent(command).
		 */
		public final List<DeclarativeRequest> sent = new CopyOnWriteArrayList<DeclarativeRequest>();

		Spy(DebugSession real)
		{
			// This instance is never used as a session itself; every operation below is forwarded
			// to real.
			super(null);
			this.real = real;
		}

		/** The payloads of the requests sent with this command, oldest first. */
		public List<Object> sent(JQCommand command)
		{
			// Returns a fresh list, in the order the requests were sent, holding only the payloads
			// of requests whose command equals the given one.
			List<Object> data = new ArrayList<Object>();
			for(DeclarativeRequest r : sent)
				if(r.getJQCommand().equals(command))
					data.add(r.getData());
			return data;
		}

		@Override
		public void send(Object request) throws DisconnectedException
		{
			// Recorded before forwarding, so a request counts even if the real send throws
			// DisconnectedException. A request that is not a DeclarativeRequest fails the cast and
			// is neither recorded nor sent.
			sent.add((DeclarativeRequest) request);
			real.send(request);
		}

		@Override
		public Object receive(String type, int timeout) throws TimeoutException, DisconnectedException
		{
			return real.receive(type, timeout);
		}

		@Override
		public Object receiveResponse(int sequence, int timeout) throws TimeoutException, DisconnectedException
		{
			return real.receiveResponse(sequence, timeout);
		}

		@Override
		public void dispose()
		{
			real.dispose();
		}
	}
}
