/*
 * Mirrors a date by parsing its text once with Date.parse into epoch milliseconds; text that
 * Date.parse rejects stores 0, which valueString then renders as the epoch.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi;

import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.DateValue;

import java.util.Date;

public class DateValueImpl extends MirrorImpl implements DateValue {

	private long value;

	public DateValueImpl(VirtualMachineImpl vm, String value) {
		super(vm);
		try {
			this.value = Date.parse(value);
		} catch (IllegalArgumentException e) {
			this.value = 0;
		}
	}

	@Override
	public long value() {
		return value;
	}

	@Override
	public String valueString() {
		return (new Date(value)).toString();
	}
}
