/*
 * Event for a completed step, tying the VM, thread and stop location to the StepRequest that
 * started it.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.event;

import com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.VirtualMachineImpl;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.Location;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.ThreadReference;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.event.StepEvent;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.request.StepRequest;

public final class StepEventImpl extends LocatableEventImpl implements StepEvent {

    /**
     * All storage is left to LocatableEventImpl; the StepRequest parameter type keeps other
     * request kinds out.
     */
    public StepEventImpl(VirtualMachineImpl vm, ThreadReference thread, Location location, StepRequest eventReq) {
        super(vm, thread, location, eventReq);
    }

}
