/*
 * Immutable script location in the JSDI model. Besides the accessors it supplies one shared
 * comparator for sorting locations and a readable form for labels and logs.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi;

import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.Location;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.ScriptReference;

import java.util.Comparator;

/**
 * A line or function location in a script. Function locations carry the function's name, line
 * locations a null name.
 */
public class LocationImpl extends MirrorImpl implements Location {

	private static final Comparator<Location> COMPARATOR = new Comparator<Location>() {
		@Override
		public int compare(Location l1, Location l2) {
			// Compares with < instead of subtracting, so lines far apart, such as
			// Integer.MIN_VALUE and 1, still order correctly without overflow.
			if (l1.lineNumber() != l2.lineNumber()) {
				return l1.lineNumber() < l2.lineNumber() ? -1 : 1;
			}
			// A null name counts as the empty string, so on the same line a line location sorts
			// before any function location: (10, null) comes before (10, "init").
			String n1 = l1.functionName() == null ? "" : l1.functionName();
			String n2 = l2.functionName() == null ? "" : l2.functionName();
			return n1.compareTo(n2);
		}
	};

	private final String functionName;
	private final int lineNumber;
	private final ScriptReference script;

	public LocationImpl(VirtualMachineImpl vm, String functionName, int lineNumber, ScriptReference script) {
		super(vm);
		this.functionName = functionName;
		this.lineNumber = lineNumber;
		this.script = script;
	}

	/**
	 * Orders locations by line number, then by function name.
	 */
	public static Comparator<Location> getLocationComparator() {
		return COMPARATOR;
	}

	@Override
	public String functionName() {
		return functionName;
	}

	@Override
	public int lineNumber() {
		return lineNumber;
	}

	@Override
	public ScriptReference scriptReference() {
		return script;
	}

	@Override
	public String toString() {
		return (functionName != null ? functionName + "()" : "line " + lineNumber) + " in " + script.sourceURI();
	}
}
