/*
 * Mirrors the single thread of the debugged engine. updateThreadReference builds the frames from a
 * backtrace reply, and markSuspended records the stop. frames hands out the frame list only while
 * the thread is suspended and status is not 0. resume first clears the frames, the pending step
 * and the suspension flags, then sends either that step command or a continue request
 * asynchronously. suspend sends an interrupt request.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi;

import com.brarovia.tad.tools.qml.declarative.commands.JQCommand;
import com.brarovia.tad.tools.qml.declarative.transport.DeclarativeRequest;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQCommands;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQStack;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQWatches;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.StackFrame;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.ThreadReference;
import com.brarovia.tad.tools.wst.jsdt.debug.transport.exception.DisconnectedException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The single thread reference of the debugged QML JavaScript engine.
 * It tracks the suspended state and the stack frames; the frames
 * themselves are handled by the stack frame implementation.
 */
public class ThreadReferenceImpl extends MirrorImpl implements ThreadReference {

    /**
     * Fixed at 0, so the name is "QML_JS0".
     */
    private final Number threadId = Integer.valueOf(0);
    private List<StackFrameImpl> frames;
    /**
     * A status of 0 blocks resume, suspend and frames; it starts at 1.
     */
    private int status = 1;
    private boolean suspended;
    private boolean atBreakpoint = false;
    private final String name = "QML_JS" + threadId;
    /**
     * Pending step command; resume sends it instead of continue and then clears it.
     */
    private JQCommand step;

    public ThreadReferenceImpl(VirtualMachineImpl vm) {
        super(vm);
    }

    public synchronized int frameCount() {
        frames();
        // While the thread is running, frames() gives an empty list, so the count is 0; the null
        // check covers a suspended thread whose frames have not been built.
        return frames == null ? 0 : frames.size();
    }

    public synchronized StackFrame frame(int index) {
        frames();
        // Reads the stored list directly, so index must be below frameCount().
        return frames.get(index);
    }

    public synchronized List<StackFrameImpl> frames() {
        if (!suspended || status == 0) {
            return Collections.emptyList();
        }
        return frames;
    }

    public synchronized boolean isAtBreakpoint() {
        if (suspended && atBreakpoint) {
            return true;
        }
        return false;
    }

    public synchronized void markSuspended(boolean atBreakpoint) {
        suspended = true;
        this.atBreakpoint = atBreakpoint;
    }

    public synchronized boolean isSuspended() {
        return suspended;
    }

    public String name() {
        return name;
    }

    public synchronized void resume() {
        if (status == 0) {
            return;
        }
        try {
            if (step != null) {
                DeclarativeRequest request = new DeclarativeRequest(step);
                // reset runs before the send, so the thread already reads as running and frameless
                // when the request goes out.
                reset();
                vm.sendAsyncRequest(request);
            } else {
                DeclarativeRequest request = new DeclarativeRequest(JQCommands.CMD_CONTINUE);
                reset();
                vm.sendAsyncRequest(request);
            }
        } catch (DisconnectedException e) {
            handleException(e.getMessage(), e);
        }
    }

    private void reset() {
        step = null;
        frames = null;
        suspended = false;
        atBreakpoint = false;
    }

    public synchronized void suspend() {
        if (status == 0) {
            return;
        }

        // The interrupt only asks the debugger to stop; the thread counts as suspended only after
        // markSuspended.
        DeclarativeRequest request = new DeclarativeRequest(JQCommands.CMD_INTERRUPT);
        try {
            vm.sendAsyncRequest(request);
        } catch (DisconnectedException e) {
            handleException(e.getMessage(), e);
        }
    }

    public void interrupt() {
        throw new UnsupportedOperationException();
    }

    public synchronized int status() {
        return status;
    }

    public synchronized JQCommand getStep() {
        return step;
    }

    public synchronized void setStep(JQCommand step) {
        this.step = step;
    }
    
    /**
     * Rebuilds the frames from a backtrace reply, which must hold at least one entry. The first
     * entry becomes frame 0 with the reply's watches and locals, so it needs no separate locals
     * request.
     */
    public void updateThreadReference(JQWatches watches) {
    	frames = new ArrayList<StackFrameImpl>();
		Iterator<JQStack> iter = watches.backtrace.iterator();
		int position = 0;
		// Give the top frame the same watches as the user is looking at.
		frames.add(new StackFrameImpl(vm, Integer.valueOf(position), iter.next(), watches.watches, watches.locals));
		while (iter.hasNext()) {
			JQStack frame = iter.next();
			position++;
			// Entries with line -1 are dropped and each id stays the entry's backtrace position:
			// lines 12, -1, 30 give frames 0 and 2.
			if (frame.lineNumber.intValue() != -1) {
				frames.add(new StackFrameImpl(vm, Integer.valueOf(position), frame));
			}
		}
    }
}
