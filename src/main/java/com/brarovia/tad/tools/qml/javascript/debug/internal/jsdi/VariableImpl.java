package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi;

import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQWatch;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.StackFrame;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.Variable;

/**
 * Variable Implementation - used to represent the representation of
 * a variable in the stack frame of a thread contained in the interface
 * to the debugging classes.
 */
public class VariableImpl extends PropertyImpl implements Variable {

    public VariableImpl(VirtualMachineImpl vm, StackFrameImpl frame, JQWatch value) {
        super(vm, frame, value);
    }
    
    /**
     * Arguments are not told apart from other locals.
     */
    public boolean isArgument() {
        return false;
    }
    
    public boolean isVisible(StackFrame frame) {
        // The frame must be a StackFrameImpl; a variable counts as visible only after that frame's
        // variables have been initialized.
        StackFrameImpl frameImpl = (StackFrameImpl)frame;
        return frameImpl.isVisible(this);
    }
}
