/*
 * Event reporting that a target thread resumed, carrying its location and the request that asked
 * for it.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.event;

import com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.VirtualMachineImpl;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.Location;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.ThreadReference;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.event.ResumeEvent;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.request.EventRequest;

public class ResumeEventImpl extends LocatableEventImpl implements ResumeEvent{

    /**
     * Accepts any EventRequest, unlike the step and breakpoint events, which require their own
     * request type.
     */
    public ResumeEventImpl(VirtualMachineImpl vm, ThreadReference thread, Location location, EventRequest eventReq) {
        super(vm, thread, location, eventReq);
    }

}
