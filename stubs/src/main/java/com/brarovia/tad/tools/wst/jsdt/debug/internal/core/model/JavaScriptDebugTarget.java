// Stand-in for the JSDT debugger's debug target (the host IDE's debugger model), kept plain: it turns
// the JavaScript line breakpoints into breakpoint requests on the scripts that the registered script
// resolvers match, pumps the VM's event queue, lets the registered breakpoint participants decide
// whether a hit suspends, and keeps the suspended thread (getSuspendedThread) for whoever shows it.
package com.brarovia.tad.tools.wst.jsdt.debug.internal.core.model;

import com.brarovia.tad.tools.wst.jsdt.debug.core.breakpoints.IJavaScriptBreakpoint;
import com.brarovia.tad.tools.wst.jsdt.debug.core.breakpoints.IJavaScriptBreakpointParticipant;
import com.brarovia.tad.tools.wst.jsdt.debug.core.breakpoints.IJavaScriptLineBreakpoint;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.Location;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.ScriptReference;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.VirtualMachine;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.event.BreakpointEvent;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.event.EventSet;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.event.LocatableEvent;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.event.VMDeathEvent;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.request.BreakpointRequest;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.request.EventRequest;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.request.EventRequestManager;
import com.brarovia.tad.tools.wst.jsdt.debug.core.model.JavaScriptDebugModel;
import com.brarovia.tad.tools.wst.jsdt.debug.core.model.ScriptResolver;
import com.brarovia.tad.tools.wst.jsdt.debug.internal.core.JavaScriptDebugPlugin;
import com.brarovia.tad.tools.wst.jsdt.debug.internal.core.breakpoints.JavaScriptLineBreakpoint;
import com.brarovia.tad.tools.wst.jsdt.debug.internal.core.launching.JavaScriptProcess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;

public class JavaScriptDebugTarget extends DebugElement implements IDebugTarget {
	private final VirtualMachine vm;
	private final IProcess process;
	private final ILaunch launch;
	private final boolean supportsTerminate;
	private final boolean supportsDisconnect;
	private final List<IJavaScriptBreakpointParticipant> participants = JavaScriptDebugPlugin.getBreakpointParticipants();
	private final List<ScriptResolver> resolvers = JavaScriptDebugPlugin.getScriptResolvers();
	private final Map<IBreakpoint, List<BreakpointRequest>> requests = new HashMap<IBreakpoint, List<BreakpointRequest>>();
	private volatile JavaScriptThread suspended;
	private volatile boolean terminated;
	private boolean disconnected;

	public JavaScriptDebugTarget(VirtualMachine vm, IProcess process, ILaunch launch, boolean supportsTerminate,
			boolean supportsDisconnect) {
		super(null);
		this.vm = vm;
		this.process = process;
		this.launch = launch;
		this.supportsTerminate = supportsTerminate;
		this.supportsDisconnect = supportsDisconnect;
		if (process instanceof JavaScriptProcess) {
			((JavaScriptProcess) process).setDebugTarget(this);
		}
		// steps and interrupts stop through the suspend request
		vm.eventRequestManager().createSuspendRequest(null).setEnabled(true);
		DebugPlugin.getDefault().getBreakpointManager().addBreakpointListener(this);
		for (IBreakpoint bp : DebugPlugin.getDefault().getBreakpointManager().getBreakpoints(JavaScriptDebugModel.MODEL_ID)) {
			breakpointAdded(bp);
		}
		fireCreationEvent();
		Thread pump = new Thread(this::pumpEvents, "JavaScript event pump"); //$NON-NLS-1$
		pump.setDaemon(true);
		pump.start();
		// the VM sends its breakpoint list from a job shortly after each change: let it go out first
		for (Job job : Job.getJobManager().find(null)) {
			if ("Breakpoint Updater".equals(job.getName())) { //$NON-NLS-1$
				try {
					job.join(5000, null);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
		vm.resume();
	}

	public VirtualMachine getVM() {
		return vm;
	}

	/** The thread of the current stop, or null when running. */
	public JavaScriptThread getSuspendedThread() {
		JavaScriptThread thread = suspended;
		return thread != null && thread.isSuspended() ? thread : null;
	}

	private void pumpEvents() {
		try {
			while (!terminated) {
				EventSet set = vm.eventQueue().remove();
				if (set != null && handle(set)) {
					break;
				}
			}
		} catch (RuntimeException e) {
			// the VM's connection is gone
		}
		terminated();
	}

	/** Suspends or resumes for one event set; true when the VM died. */
	private boolean handle(EventSet set) {
		JavaScriptThread thread = null;
		boolean atBreakpoint = false;
		boolean suspend = false;
		for (Object event : set) {
			if (event instanceof VMDeathEvent) {
				return true;
			}
			if (event instanceof LocatableEvent && thread == null) {
				thread = new JavaScriptThread(this, ((LocatableEvent) event).thread());
			}
		}
		for (Object event : set) {
			if (event instanceof BreakpointEvent) {
				atBreakpoint = true;
				for (IBreakpoint bp : breakpointsOf(((BreakpointEvent) event).request())) {
					suspend |= participantsSuspend(thread, (IJavaScriptBreakpoint) bp);
				}
			}
		}
		if (thread != null && (suspend || !atBreakpoint)) {
			suspended = thread;
			fireSuspendEvent(atBreakpoint ? DebugEvent.BREAKPOINT : DebugEvent.CLIENT_REQUEST);
		} else {
			set.resume();
		}
		return false;
	}

	private synchronized List<IBreakpoint> breakpointsOf(EventRequest request) {
		List<IBreakpoint> result = new ArrayList<IBreakpoint>();
		for (Map.Entry<IBreakpoint, List<BreakpointRequest>> e : requests.entrySet()) {
			if (e.getValue().contains(request)) {
				result.add(e.getKey());
			}
		}
		return result;
	}

	/** Suspend unless every participant says not to. */
	private boolean participantsSuspend(JavaScriptThread thread, IJavaScriptBreakpoint bp) {
		boolean suspend = participants.isEmpty();
		for (IJavaScriptBreakpointParticipant participant : participants) {
			suspend |= participant.breakpointHit(thread, bp) == IJavaScriptBreakpointParticipant.SUSPEND;
		}
		return suspend;
	}

	/**
	 * Only line breakpoints of the model are taken here, whereas the JSDT target also accepts its
	 * other breakpoint kinds, such as function and script-load breakpoints.
	 */
	public boolean supportsBreakpoint(IBreakpoint breakpoint) {
		return breakpoint instanceof IJavaScriptLineBreakpoint
				&& JavaScriptDebugModel.MODEL_ID.equals(breakpoint.getModelIdentifier());
	}

	/** One request per script that a resolver matches to the breakpoint's file. */
	public synchronized void breakpointAdded(IBreakpoint breakpoint) {
		if (terminated || !supportsBreakpoint(breakpoint) || requests.containsKey(breakpoint)) {
			return;
		}
		List<BreakpointRequest> list = new ArrayList<BreakpointRequest>();
		try {
			IJavaScriptLineBreakpoint bp = (IJavaScriptLineBreakpoint) breakpoint;
			Path path = new Path(bp instanceof JavaScriptLineBreakpoint ? ((JavaScriptLineBreakpoint) bp).getScriptPath()
					: bp.getMarker().getResource().getFullPath().toString());
			// Only scripts the VM already holds are matched, so a script that loads later gets no
			// request; the JSDT target also adds requests when a script loads.
			for (ScriptReference script : vm.allScripts()) {
				Location location = matches(script, path) ? script.lineLocation(bp.getLineNumber()) : null;
				if (location != null) {
					BreakpointRequest request = vm.eventRequestManager().createBreakpointRequest(location);
					if (bp.getHitCount() > 0) {
						request.addHitCountFilter(bp.getHitCount());
					}
					request.setEnabled(bp.isEnabled());
					list.add(request);
				}
			}
		} catch (CoreException e) {
			ILog.of(getClass()).log(e.getStatus());
		}
		requests.put(breakpoint, list);
	}

	private boolean matches(ScriptReference script, Path path) {
		for (ScriptResolver resolver : resolvers) {
			if (script.sourceURI() != null && resolver.matches(script, path)) {
				return true;
			}
		}
		return false;
	}

	public synchronized void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
		List<BreakpointRequest> list = requests.remove(breakpoint);
		if (list != null && !terminated) {
			EventRequestManager manager = vm.eventRequestManager();
			for (BreakpointRequest request : list) {
				manager.deleteEventRequest(request);
			}
		}
	}

	/** Enablement, line, hit count: the requests are made anew. */
	public synchronized void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
		if (requests.containsKey(breakpoint)) {
			breakpointRemoved(breakpoint, delta);
			breakpointAdded(breakpoint);
		}
	}

	public String getName() throws DebugException {
		return vm.name();
	}

	public IProcess getProcess() {
		return process;
	}

	/**
	 * Always empty here, since a stop's thread is only kept as the suspended thread; the JSDT
	 * target lists the threads it follows from the VM's thread events.
	 */
	public IThread[] getThreads() throws DebugException {
		return new IThread[0];
	}

	public boolean hasThreads() throws DebugException {
		return false;
	}

	@Override
	public String getModelIdentifier() {
		return JavaScriptDebugModel.MODEL_ID;
	}

	@Override
	public IDebugTarget getDebugTarget() {
		return this;
	}

	@Override
	public ILaunch getLaunch() {
		return launch;
	}

	public boolean canResume() {
		return !terminated && isSuspended();
	}

	public boolean canSuspend() {
		return !terminated && !isSuspended();
	}

	public boolean isSuspended() {
		return getSuspendedThread() != null;
	}

	public void resume() throws DebugException {
		resume(suspended);
	}

	void resume(JavaScriptThread thread) {
		suspended = null;
		if (thread != null) {
			thread.getThreadReference().resume();
		} else {
			vm.resume();
		}
		fireResumeEvent(DebugEvent.CLIENT_REQUEST);
	}

	public void suspend() throws DebugException {
		vm.suspend();
	}

	public boolean canTerminate() {
		return supportsTerminate && !terminated;
	}

	public boolean isTerminated() {
		return terminated;
	}

	public void terminate() throws DebugException {
		if (!terminated) {
			vm.terminate();
			terminated();
		}
	}

	public boolean canDisconnect() {
		return supportsDisconnect && !terminated;
	}

	public void disconnect() throws DebugException {
		disconnected = true;
		terminate();
	}

	public boolean isDisconnected() {
		return disconnected;
	}

	/** Ends the target once: breakpoints no longer followed, process ended. */
	private void terminated() {
		synchronized (this) {
			if (terminated) {
				return;
			}
			terminated = true;
			suspended = null;
			requests.clear();
		}
		DebugPlugin.getDefault().getBreakpointManager().removeBreakpointListener(this);
		fireTerminateEvent();
		if (process instanceof JavaScriptProcess) {
			((JavaScriptProcess) process).terminated();
		}
	}

	public boolean supportsStorageRetrieval() {
		return false;
	}

	public IMemoryBlock getMemoryBlock(long startAddress, long length) throws DebugException {
		return null;
	}
}
