// Stand-in for the declarative debug library's JQUTFString: a UTF-8 wire string (service names, texts).
package com.brarovia.tad.tools.qml.declarative.types;

public final class JQUTFString {
	private final String value;

	private JQUTFString(String value) {
		this.value = value;
	}

	public static JQUTFString build(String value) {
		return new JQUTFString(value);
	}

	public boolean equals(Object o) {
		return o instanceof JQUTFString && java.util.Objects.equals(((JQUTFString) o).value, value);
	}

	public int hashCode() {
		return java.util.Objects.hashCode(value);
	}

	/** The text, or null for a null string. */
	public String toString() {
		return value;
	}
}
