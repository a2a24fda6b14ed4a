// Stand-in for the declarative debug library's JQDeclarativeServerModules: the names of the target's services.
package com.brarovia.tad.tools.qml.declarative.datastructures;

import com.brarovia.tad.tools.qml.declarative.types.JQUTFString;

public final class JQDeclarativeServerModules {
	public static final JQUTFString DEBUGGER_MODULE = JQUTFString.build("QmlDebugger");
	public static final JQUTFString PROFILER_MODULE = JQUTFString.build("QmlProfiler");
	public static final JQUTFString INJECTION_MODULE = JQUTFString.build("QmlInjector");
	public static final JQUTFString V8_DEBUGGER_MODULE = JQUTFString.build("V8Debugger");

	private JQDeclarativeServerModules() {
	}
}
