/*
 * Keeps three lists of requests by kind; the create methods add to them and deleteEventRequest
 * removes from them. Creating or deleting a breakpoint request makes the VM submit its
 * breakpoints, so the target's list follows this one, while suspend and VM-death requests change
 * nothing on the target. The lists are copy-on-write, so a thread can iterate them while another
 * adds or deletes without an exception.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.request;

import com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.MirrorImpl;
import com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.VirtualMachineImpl;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.Location;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.ThreadReference;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.request.BreakpointRequest;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.request.EventRequest;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.request.EventRequestManager;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.request.SuspendRequest;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the VM's requests by kind. Any change to the breakpoint requests sends the new breakpoint
 * list to the target.
 */
public class EventRequestManagerImpl extends MirrorImpl implements EventRequestManager {

    /**
     * The getters hand out these live lists, not copies, so callers see later changes, and a
     * caller that edits a list directly triggers no submit.
     */
    private final List<EventRequest> breakpointRequests = new CopyOnWriteArrayList<EventRequest>();
    private final List<EventRequest> suspendRequests = new CopyOnWriteArrayList<EventRequest>();
    private final List<EventRequest> vmDeathRequests = new CopyOnWriteArrayList<EventRequest>();

    public EventRequestManagerImpl(VirtualMachineImpl vm) {
        super(vm);
    }

    public BreakpointRequest createBreakpointRequest(Location location) {
        // The request is added before the submit so it is part of the list sent; it is still
        // disabled at that point, because requests start disabled.
        BreakpointRequestImpl request = new BreakpointRequestImpl(vm, location);
        breakpointRequests.add(request);
        vm.submitBreakpoints();
        return request;
    }

    public List<EventRequest> breakpointRequests() {
        return breakpointRequests;
    }

    public SuspendRequest createSuspendRequest(ThreadReference thread) {
        SuspendRequestImpl request = new SuspendRequestImpl(vm, thread);
        suspendRequests.add(request);
        return request;
    }

    public List<EventRequest> suspendRequests() {
        return suspendRequests;
    }

    public EventRequest createVMDeathRequest() {
        // A plain EventRequestImpl with no thread filter serves as the VM-death request.
        EventRequestImpl request = new EventRequestImpl(vm, null);
        vmDeathRequests.add(request);
        return request;
    }

    public List<EventRequest> vmDeathRequests() {
        return vmDeathRequests;
    }

    public void deleteEventRequest(EventRequest request) {
        // The request's kind is not checked, so it is removed from every list; only a successful
        // removal from the breakpoint list resubmits, so deleting an unknown or non-breakpoint
        // request never reaches the target.
        suspendRequests.remove(request);
        vmDeathRequests.remove(request);
        if (breakpointRequests.remove(request)) {
            vm.submitBreakpoints();
        }
    }
}
