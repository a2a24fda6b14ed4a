/*
 * Wraps one JQWatch as a named property: the name comes from the watch's name and the reference
 * from its objectId. value() asks the owning StackFrameImpl to build a value through
 * createValue(watch, false) on every call. The four-argument constructor lets
 * ObjectReferenceImpl.updateProperty mark a replaced property dirty.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi;

import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQWatch;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.Property;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.Value;

public class PropertyImpl extends MirrorImpl implements Property {
	private StackFrameImpl frame;
	private JQWatch value;
	private boolean dirty;

	public PropertyImpl(VirtualMachineImpl vm, StackFrameImpl frame, JQWatch value, boolean dirty) {
		this(vm, frame, value);
		this.dirty = dirty;
	}

	public PropertyImpl(VirtualMachineImpl vm, StackFrameImpl frame, JQWatch value) {
		super(vm);
		this.dirty = false;
		this.frame = frame;
		this.value = value;
	}

	@Override
	public String name() {
		return this.value.name.toString();
	}

	@Override
	public Number getRef() {
		return this.value.objectId.longValue();
	}

	@Override
	public Value value() {
		return this.frame.createValue(this.value, false);
	}

	// Reports the dirty flag once and then clears it.
	public boolean isDirty() {
		if (this.dirty) {
			this.dirty = false;
			return true;
		}
		return false;
	}
}
