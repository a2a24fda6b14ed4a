/*
 * Adds the thread and location where an event happened to the base event, both fixed at
 * construction. It is abstract; concrete event kinds extend it and add only what is their own.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.event;

import com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.VirtualMachineImpl;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.Location;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.ThreadReference;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.event.LocatableEvent;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.request.EventRequest;

/**
 * An event that happened in a thread at a location.
 */
public abstract class LocatableEventImpl extends EventImpl implements LocatableEvent {

    /**
     * Both are final and stored as passed, with no null check here.
     */
    private final ThreadReference thread;
    private final Location location;

    public LocatableEventImpl(VirtualMachineImpl vm, ThreadReference thread, Location location, EventRequest request) {
        super(vm, request);
        this.thread = thread;
        this.location = location;
    }

    public ThreadReference thread() {
        return thread;
    }

    public Location location() {
        return location;
    }
}
