/*
 * Event created for each enabled suspend request with no thread, or with the stopped thread, when
 * the target stops in a known script and no hit count check failed.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.event;

import com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.VirtualMachineImpl;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.Location;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.ThreadReference;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.event.SuspendEvent;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.request.SuspendRequest;

public final class SuspendEventImpl extends LocatableEventImpl implements SuspendEvent {

    /**
     * The location is the line of the top backtrace frame that EventQueueImpl resolved.
     */
    public SuspendEventImpl(VirtualMachineImpl vm, ThreadReference thread, Location location, SuspendRequest eventReq) {
        super(vm, thread, location, eventReq);
    }

}
