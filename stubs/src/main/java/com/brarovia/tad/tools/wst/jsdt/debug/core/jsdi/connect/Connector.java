// Stand-in for the JSDT debugger's connector: a named way to reach a JavaScript VM, with its arguments (JSDI).
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.connect;

import java.io.Serializable;
import java.util.Map;

public interface Connector {
	String id();

	String name();

	String description();

	Map<String, ? extends Argument> defaultArguments();

	interface Argument extends Serializable {
		String name();

		String label();

		String description();

		boolean mustSpecify();

		String value();

		void setValue(String value);

		boolean isValid(String value);
	}

	interface StringArgument extends Argument {
	}

	interface IntegerArgument extends Argument {
		int intValue();

		void setValue(int value);

		boolean isValid(int value);

		int min();

		int max();
	}
}
