// Stand-in for the declarative debug library's JQBool: a one-byte wire boolean.
package com.brarovia.tad.tools.qml.declarative.types;

public final class JQBool {
	private final boolean value;

	private JQBool(boolean value) {
		this.value = value;
	}

	public static JQBool build(boolean value) {
		return new JQBool(value);
	}

	public boolean getBoolean() {
		return value;
	}

	public String toString() {
		return Boolean.toString(value);
	}
}
