// Stand-in for the JSDT debugger's debug-model thread: the JSDI thread of a stop, kept by the debug target.
package com.brarovia.tad.tools.wst.jsdt.debug.internal.core.model;

import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.ThreadReference;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.Value;
import com.brarovia.tad.tools.wst.jsdt.debug.core.model.IJavaScriptThread;
import com.brarovia.tad.tools.wst.jsdt.debug.core.model.IJavaScriptValue;

import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;

public class JavaScriptThread implements IJavaScriptThread {
	private final JavaScriptDebugTarget target;
	private final ThreadReference thread;

	JavaScriptThread(JavaScriptDebugTarget target, ThreadReference thread) {
		this.target = target;
		this.thread = thread;
	}

	public ThreadReference getThreadReference() {
		return thread;
	}

	public JavaScriptDebugTarget getDebugTarget() {
		return target;
	}

	public String getName() {
		return thread.name();
	}

	public boolean isSuspended() {
		return thread.isSuspended();
	}

	public int getFrameCount() throws DebugException {
		return thread.frameCount();
	}

	/** Evaluates in the top frame; fails when not suspended, without an answer or on a lost connection. */
	public IJavaScriptValue evaluate(String expression) throws DebugException {
		Value value = null;
		try {
			if (thread.frameCount() > 0) {
				value = thread.frame(0).evaluate(expression);
			}
		} catch (RuntimeException e) {
			throw new DebugException(Status.error("Evaluation failed: " + expression, e)); //$NON-NLS-1$
		}
		if (value == null) {
			throw new DebugException(Status.error("No value for: " + expression)); //$NON-NLS-1$
		}
		return JavaScriptValue.create(value);
	}

	public void resume() {
		target.resume(this);
	}
}
