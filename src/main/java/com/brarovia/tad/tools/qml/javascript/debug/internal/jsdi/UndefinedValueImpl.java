package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi;

import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.UndefinedValue;

/**
 * Represent values that are undefined - this can either be that something
 * is not defined or that we are handling some void type information
 * (e.g. a function does not return anything).
 */
public class UndefinedValueImpl extends MirrorImpl implements UndefinedValue {

    public static final String UNDEFINED = "undefined";
    static final String UNDEFINED_VALUE = "Undefined";

    public UndefinedValueImpl(VirtualMachineImpl vm) {
        super(vm);
    }

    /*
     * The value undefined is returned to the UI instead of just a null.
     */
    public String value() {
        // The lower-case form is the value; valueString gives the capitalized display text.
        return UNDEFINED;
    }

    @Override
    public String valueString() {
        return UNDEFINED_VALUE;
    }

    @Override
    public String toString() {
        // Prints the display text, the same as valueString.
        return valueString();
    }
}
