/*
 * Extends EventImpl rather than LocatableEventImpl, so it carries only the VM and the request,
 * with no thread or location.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.event;

import com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.VirtualMachineImpl;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.event.VMDeathEvent;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.request.EventRequest;

/**
 * The event indicating termination of a target JavaScript VM.
 */
public class VMDeathEventImpl extends EventImpl implements VMDeathEvent {
    
    public VMDeathEventImpl(VirtualMachineImpl vm, EventRequest eventReq) {
        super(vm, eventReq);
    }

}
