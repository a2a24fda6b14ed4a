/*
 * Common base for events. It keeps the request that produced the event, fixed at construction, and
 * leaves the event kind to subclasses.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.event;

import com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.MirrorImpl;
import com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.VirtualMachineImpl;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.event.Event;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.request.EventRequest;

/**
 * Base of all events: the VM and the request that asked for the event.
 */
public abstract class EventImpl extends MirrorImpl implements Event {

    /**
     * Final and set once, so an event always reports the request it was created with.
     */
    private final EventRequest request;

    public EventImpl(VirtualMachineImpl vm, EventRequest request) {
        super(vm);
        this.request = request;
    }

    public EventRequest request() {
        return request;
    }
}
