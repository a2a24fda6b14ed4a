/*
 * Event raised when the target stops on a line that matches an enabled breakpoint request whose
 * hit count condition holds.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.event;

import com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.VirtualMachineImpl;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.Location;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.ThreadReference;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.event.BreakpointEvent;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.request.BreakpointRequest;

public final class BreakpointEventImpl extends LocatableEventImpl implements BreakpointEvent {


    /**
     * Passes everything to LocatableEventImpl, and the request keeps the event tied to the
     * breakpoint that produced it.
     */
    public BreakpointEventImpl(VirtualMachineImpl vm, ThreadReference thread, Location location, BreakpointRequest eventReq) {
        super(vm, thread, location, eventReq);
    }

}
