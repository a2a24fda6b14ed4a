// Stand-in for the QML IDE's UI Adaptability selector: a screen resolution "<width>x<height>", also the
// name of the assets/ subfolder holding that variant of the assets.
package com.brarovia.tad.tools.qml.core.uia;

import java.util.regex.Pattern;

public final class Selector {

	static final Pattern NAME = Pattern.compile("\\d+x\\d+"); //$NON-NLS-1$

	private final String name;

	public Selector(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Selector && ((Selector) o).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
