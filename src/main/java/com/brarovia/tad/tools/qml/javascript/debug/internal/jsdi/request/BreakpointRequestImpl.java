/*
 * Breakpoint request at a fixed location. It is created disabled, with no thread restriction, and
 * holds an optional hit count; every change to its enabled state pushes the VM's breakpoint list
 * again.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.request;

import com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.VirtualMachineImpl;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.Location;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.request.BreakpointRequest;

/**
 * A breakpoint at a location. Its id is the location's line, which is what the target reports
 * when it stops. Enabling or disabling it sends the new breakpoint list to the target.
 */
public class BreakpointRequestImpl extends EventRequestImpl implements BreakpointRequest {

    private final Location location;
    private int hitcount = -1;

    public BreakpointRequestImpl(VirtualMachineImpl vm, Location location) {
        super(vm, null);
        this.location = location;
    }

    public Location location() {
        return location;
    }

    public Number breakpointId() {
        return Integer.valueOf(location.lineNumber());
    }

    /**
     * The hit that raises the event, or -1 when every hit does.
     */
    public synchronized int hitcount() {
        return hitcount;
    }

    public synchronized void addHitCountFilter(int hitcount) {
        this.hitcount = hitcount;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The base state is updated before the submit, so a submit that reads isEnabled sees the
        // new value.
        super.setEnabled(enabled);
        vm.submitBreakpoints();
    }
}
