// Stand-in for the declarative debug library's JQCommand: a service (module) and a command name.
package com.brarovia.tad.tools.qml.declarative.commands;

import com.brarovia.tad.tools.qml.declarative.types.JQUTFString;

import java.util.Objects;

public class JQCommand {
	/** The service the command belongs to. */
	public JQUTFString module;
	protected String name;

	protected JQCommand(JQUTFString module, String name) {
		this.module = module;
		this.name = name;
	}

	/** A null name stands for the service itself. */
	public static JQCommand build(JQUTFString module, String name) {
		return new JQCommand(module, name);
	}

	public JQUTFString getModule() {
		return module;
	}

	public String getName() {
		return name;
	}

	public boolean equals(Object o) {
		return o instanceof JQCommand && o.getClass() == getClass() && Objects.equals(((JQCommand) o).module, module)
				&& Objects.equals(((JQCommand) o).name, name);
	}

	public int hashCode() {
		return Objects.hash(module, name);
	}

	public String toString() {
		return module + ":" + name;
	}
}
