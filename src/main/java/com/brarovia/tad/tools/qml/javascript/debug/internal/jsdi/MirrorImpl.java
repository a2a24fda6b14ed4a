package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi;

import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.Mirror;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.VirtualMachine;

/**
 * Base class for all JSDI implementation objects
 */
public class MirrorImpl implements Mirror {

    /**
     * The virtual machine this mirror belongs to, fixed at construction.
     */
    protected final VirtualMachineImpl vm;

    /**
     * Creates a new {@link MirrorImpl} implementation
     */
    public MirrorImpl(VirtualMachineImpl vmimpl) {
        this.vm = vmimpl;
    }

    /**
     * Used by the virtual machine itself, which is its own mirror.
     */
    public MirrorImpl(String string) {
        // Throws ClassCastException unless this object is a VirtualMachineImpl. The string
        // argument is ignored.
        this.vm = (VirtualMachineImpl) this;
    }

    @Override
    public VirtualMachine virtualMachine() {
        return vm;
    }

    /**
     * Wraps the given exception in a run-time exception and throws it.
     */
    protected void handleException(String mesg, Throwable e) {
        throw new RuntimeException(mesg, e);
    }
}
