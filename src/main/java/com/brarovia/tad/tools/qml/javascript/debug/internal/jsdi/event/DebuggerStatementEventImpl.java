/*
 * Event type for a stop at a JavaScript debugger statement, holding the VM, thread, location and
 * originating request through LocatableEventImpl.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.event;

import com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.VirtualMachineImpl;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.Location;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.ThreadReference;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.event.DebuggerStatementEvent;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.request.DebuggerStatementRequest;

public final class DebuggerStatementEventImpl extends LocatableEventImpl implements DebuggerStatementEvent {


    /**
     * Taking the narrower DebuggerStatementRequest type means no other request kind can be
     * attached to this event; the superclass stores all values.
     */
    public DebuggerStatementEventImpl(VirtualMachineImpl vm, ThreadReference thread,
                                      Location location, DebuggerStatementRequest eventReq) {
        super(vm, thread, location, eventReq);
    }

}
