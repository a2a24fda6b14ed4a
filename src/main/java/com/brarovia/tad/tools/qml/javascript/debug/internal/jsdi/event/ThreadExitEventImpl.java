/*
 * Event for a thread leaving the target, tied to the ThreadExitRequest that asked to hear of it.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.event;

import com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.VirtualMachineImpl;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.ThreadReference;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.event.ThreadExitEvent;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.request.ThreadExitRequest;

public final class ThreadExitEventImpl extends LocatableEventImpl implements ThreadExitEvent {

    /**
     * Supplies no location, since leaving a thread is not bound to a script line; the superclass
     * receives null.
     */
    public ThreadExitEventImpl(VirtualMachineImpl vm, ThreadReference thread, ThreadExitRequest request) {
        super(vm, thread, null, request);
    }

}
