/*
 * Event for a thread entering the target, tied to the ThreadEnterRequest that asked to hear of it.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.event;

import com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.VirtualMachineImpl;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.ThreadReference;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.event.ThreadEnterEvent;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.request.ThreadEnterRequest;

public final class ThreadEnterEventImpl extends LocatableEventImpl implements ThreadEnterEvent {

    /**
     * Supplies no location, since entering a thread is not bound to a script line; the superclass
     * receives null.
     */
    public ThreadEnterEventImpl(VirtualMachineImpl vm, ThreadReference thread, ThreadEnterRequest request) {
        super(vm, thread, null, request);
    }

}
