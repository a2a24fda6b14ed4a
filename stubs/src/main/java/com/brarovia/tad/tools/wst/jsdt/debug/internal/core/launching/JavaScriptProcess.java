// Stand-in for the JSDT debugger's process of a JavaScript debug launch: no OS process, it lives
// and ends with the launch's JavaScript debug target.
package com.brarovia.tad.tools.wst.jsdt.debug.internal.core.launching;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamsProxy;

public class JavaScriptProcess extends PlatformObject implements IProcess {
	private final ILaunch launch;
	private final String name;
	private final Map<String, String> attributes = new HashMap<String, String>();
	private IDebugTarget target;
	private boolean terminated;

	public JavaScriptProcess(ILaunch launch, String name) {
		this.launch = launch;
		this.name = name;
		DebugPlugin.getDefault().fireDebugEventSet(new DebugEvent[] { new DebugEvent(this, DebugEvent.CREATE) });
	}

	public void setDebugTarget(IDebugTarget target) {
		this.target = target;
	}

	public String getLabel() {
		return name;
	}

	public ILaunch getLaunch() {
		return launch;
	}

	public IStreamsProxy getStreamsProxy() {
		return null;
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public String getAttribute(String key) {
		return attributes.get(key);
	}

	public int getExitValue() throws DebugException {
		// Returns 0 even while the process is still running; the Eclipse IProcess contract has
		// getExitValue throw DebugException until the process has terminated.
		return 0;
	}

	public boolean canTerminate() {
		return !isTerminated();
	}

	public synchronized boolean isTerminated() {
		return terminated;
	}

	/** Terminates the debug target too. */
	public void terminate() throws DebugException {
		if (target != null && !target.isTerminated()) {
			target.terminate();
		}
		terminated();
	}

	/** Marks the process ended, once. */
	public void terminated() {
		synchronized (this) {
			if (terminated) {
				return;
			}
			terminated = true;
		}
		DebugPlugin.getDefault().fireDebugEventSet(new DebugEvent[] { new DebugEvent(this, DebugEvent.TERMINATE) });
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter == IDebugTarget.class) {
			return (T) target;
		}
		if (adapter == ILaunch.class) {
			return (T) launch;
		}
		return super.getAdapter(adapter);
	}
}
