/*
 * Mirrors the script null value; it carries only its virtual machine and renders as the fixed
 * string "Null" from both valueString and toString.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi;

import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.NullValue;

public final class NullValueImpl extends MirrorImpl implements NullValue {

    final static String NULL_VALUE = "Null"; //$NON-NLS-1$

    public NullValueImpl(VirtualMachineImpl vmimpl) {
        super(vmimpl);
    }

    @Override
	public String valueString() {
        return NULL_VALUE;
    }

    @Override
	public String toString() {
        return valueString();
    }
}
