/*
 * Suspend request that adds no state of its own, only its type, so code holding requests can tell
 * it apart from the others. The thread filter and the enabled flag come from the base class.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.request;

import com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.VirtualMachineImpl;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.ThreadReference;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.request.SuspendRequest;

/**
 * Asks for a suspend event whenever the thread (or any thread, when null) stops.
 */
public class SuspendRequestImpl extends EventRequestImpl implements SuspendRequest {

    public SuspendRequestImpl(VirtualMachineImpl vm, ThreadReference thread) {
        super(vm, thread);
    }
}
