// Stand-in for the declarative debug library's JQUInt32: a 32-bit unsigned wire value.
package com.brarovia.tad.tools.qml.declarative.types;

public final class JQUInt32 extends Number {
	private final int value;

	private JQUInt32(int value) {
		this.value = value;
	}

	public static JQUInt32 build(int value) {
		return new JQUInt32(value);
	}

	public int intValue() {
		return value;
	}

	/** Unsigned: 0xFFFFFFFF reads as 4294967295. */
	public long longValue() {
		return Integer.toUnsignedLong(value);
	}

	public float floatValue() {
		return longValue();
	}

	public double doubleValue() {
		return longValue();
	}

	public boolean equals(Object o) {
		return o instanceof JQUInt32 && ((JQUInt32) o).value == value;
	}

	public int hashCode() {
		return value;
	}

	public String toString() {
		return Integer.toUnsignedString(value);
	}
}
