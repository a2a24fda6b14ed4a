// Stand-in for the declarative debug library's JQAsciiString: a null-able 8-bit wire string.
package com.brarovia.tad.tools.qml.declarative.types;

public final class JQAsciiString implements CharSequence {
	/** The null string; it reads as "" and travels with length -1. */
	public static final JQAsciiString NULL = new JQAsciiString(null);

	private final String value;

	private JQAsciiString(String value) {
		this.value = value;
	}

	public static JQAsciiString build(String value) {
		return value == null ? NULL : new JQAsciiString(value);
	}

	public boolean isNull() {
		return value == null;
	}

	public int length() {
		return toString().length();
	}

	public char charAt(int index) {
		return toString().charAt(index);
	}

	public CharSequence subSequence(int start, int end) {
		return toString().subSequence(start, end);
	}

	public boolean equals(Object o) {
		return o instanceof JQAsciiString && java.util.Objects.equals(((JQAsciiString) o).value, value);
	}

	public int hashCode() {
		return java.util.Objects.hashCode(value);
	}

	public String toString() {
		return value == null ? "" : value;
	}
}
