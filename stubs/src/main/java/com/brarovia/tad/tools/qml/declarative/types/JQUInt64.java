// Stand-in for the declarative debug library's JQUInt64: a 64-bit wire value.
package com.brarovia.tad.tools.qml.declarative.types;

public final class JQUInt64 extends Number {
	private final long value;

	private JQUInt64(long value) {
		this.value = value;
	}

	public static JQUInt64 build(long value) {
		return new JQUInt64(value);
	}

	public int intValue() {
		return (int) value;
	}

	public long longValue() {
		return value;
	}

	public float floatValue() {
		return value;
	}

	public double doubleValue() {
		return value;
	}

	public boolean equals(Object o) {
		return o instanceof JQUInt64 && ((JQUInt64) o).value == value;
	}

	public int hashCode() {
		return Long.hashCode(value);
	}

	public String toString() {
		return Long.toString(value);
	}
}
