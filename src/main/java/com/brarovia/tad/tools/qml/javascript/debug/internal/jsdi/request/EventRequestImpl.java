/*
 * Shared state for all event requests: a thread filter fixed at creation, and an enabled flag
 * guarded by the object's monitor. Subclasses override setEnabled to add side effects after
 * calling this one.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.request;

import com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.MirrorImpl;
import com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.VirtualMachineImpl;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.ThreadReference;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.request.EventRequest;

/**
 * Base of all requests: enabled state and the thread it is limited to (null: every thread).
 * Requests start disabled.
 */
public class EventRequestImpl extends MirrorImpl implements EventRequest {

    private final ThreadReference thread;
    /**
     * All reads and writes are synchronized, so a change made on one thread is seen by any other
     * thread that reads it.
     */
    private boolean enabled = false;

    public EventRequestImpl(VirtualMachineImpl vm, ThreadReference thread) {
        super(vm);
        this.thread = thread;
    }

    public ThreadReference thread() {
        return thread;
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
