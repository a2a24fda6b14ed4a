/*
 * Shows an array value by its element count, which it takes from the properties that the object
 * reference base class holds for the watched value.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi;

import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQWatch;

import org.eclipse.osgi.util.NLS;

/**
 * Array value: an object reference whose elements are its properties, shown with their count.
 */
public class ArrayReferenceImpl extends ObjectReferenceImpl {

	public ArrayReferenceImpl(VirtualMachineImpl vm, JQWatch value, StackFrameImpl frame) {
		super(vm, value, frame);
	}

	@Override
	public String valueString() {
		// An array with three properties formats as the bundle text with "3" bound to its first
		// placeholder.
		return NLS.bind(Messages.ArrayReferenceImpl_array_count_, Integer.toString(properties().size()));
	}

	@Override
	public String toString() {
		return valueString();
	}
}
