package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi;

import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.StringValue;

/**
 * Java equivalent of a string value, holding the string as reported
 * by the debugger.
 */
public class StringValueImpl extends MirrorImpl implements StringValue {

    private String value = null;

    public StringValueImpl(VirtualMachineImpl vm, String value) {
        super(vm);
        this.value = value;
    }

    /**
     * Returns the text as reported, which may be null.
     */
    public String value() {
        return value;
    }

    @Override
    public String valueString() {
        return value;
    }
}
