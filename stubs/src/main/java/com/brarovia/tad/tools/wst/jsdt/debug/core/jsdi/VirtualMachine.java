// Stand-in for the JSDT debugger's JavaScript VM mirror (JSDI).
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi;

import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.event.EventQueue;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.request.EventRequestManager;

import java.util.List;

public interface VirtualMachine extends Mirror {
	boolean supportsSuspendOnScriptLoads();

	List<ScriptReference> allScripts();

	List<ThreadReference> allThreads();

	String name();

	void resume();

	void suspend();

	void terminate();

	BooleanValue mirrorOf(boolean bool);

	NumberValue mirrorOf(Number number);

	StringValue mirrorOf(String string);

	EventRequestManager eventRequestManager();

	EventQueue eventQueue();
}
