/*
 * Checks ThreadReferenceImpl on the running example app. The tests cover stepping commands sent on
 * resume, the building of frames from a stop's backtrace, and resuming and suspending the thread
 * and the whole VM. where() reduces the top frame to file name and line, so expected positions can
 * be compared as short strings.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brarovia.tad.tools.qml.declarative.commands.JQCommand;
import com.brarovia.tad.tools.qml.declarative.types.JQAsciiString;
import com.brarovia.tad.tools.qml.declarative.types.JQUInt32;
import com.brarovia.tad.tools.qml.javascript.debug.internal.EquinoxRunner;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQCommands;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQStack;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQWatch;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQWatches;
import com.brarovia.tad.tools.wst.jsdt.debug.internal.core.model.JavaScriptThread;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EquinoxRunner.class)
public class ThreadReferenceImplTest
{
	/** Step into, over and out, each sent once on resume; a breakpoint on that line of another file takes no stop over. */
	@Test
	public void steps() throws Exception
	{
		try(Debuggee d = new Debuggee())
		{
			Debuggee.breakpoint("assets/main.qml", 26);
			Debuggee.breakpoint("assets/main.qml", 5).setCondition("false");
			d.target();
			JavaScriptThread t = d.stop();
			assertEquals("main.qml:26", where(d));
			// steps[i] is set and the thread resumed from the previous position; lines[i] is where
			// it must then stop. For example, step into from main.qml:26 enters bump at 19, and
			// the later step out from logic.js:5 returns to main.qml:21.
			JQCommand[] steps = { JQCommands.CMD_STEPINTO, JQCommands.CMD_STEPOVER, JQCommands.CMD_STEPINTO,
					JQCommands.CMD_STEPOVER, JQCommands.CMD_STEPOUT, JQCommands.CMD_STEPOVER };
			String[] lines = { "main.qml:19", "main.qml:20", "logic.js:4", "logic.js:5", "main.qml:21", "main.qml:27" };
			for(int i = 0; i < steps.length; i++)
			{
				((ThreadReferenceImpl) t.getThreadReference()).setStep(steps[i]);
				t.resume();
				t = d.stop();
				assertEquals(lines[i], where(d));
				// The step is cleared after each stop, so the next plain resume does not repeat
				// it.
				assertEquals(null, d.vm.getThread().getStep());
				// A stop caused by a step is never reported as being at a breakpoint.
				assertFalse(t.getThreadReference().isAtBreakpoint());
			}
		}
	}

	private static String where(Debuggee d)
	{
		StackFrameImpl top = d.vm.getThread().frames().get(0);
		// Keeps only the part of the path after the last slash.
		return top.location().scriptReference().sourceURI().getPath().replaceAll(".*/", "") + ":" + top.location().lineNumber();
	}

	/** Backtrace entries with line -1 become no frames; a later frame's locals are those of its backtrace entry. */
	@Test
	public void dropsFramesWithoutLine() throws Exception
	{
		try(Debuggee d = new Debuggee())
		{
			Debuggee.breakpoint("assets/js/logic.js", 4);
			d.target();
			d.stop();
			JQWatches stop = new JQWatches();
			stop.backtrace = new ArrayList<JQStack>();
			stop.locals = new ArrayList<JQWatch>();
			String[] names = { "twice", "bump", "Component.onCompleted" };
			// The middle entry has line -1, which is the case being tested.
			int[] lines = { 4, -1, 26 };
			for(int i = 0; i < 3; i++)
			{
				JQStack s = new JQStack();
				s.functionName = JQAsciiString.build(names[i]);
				s.fileUrl = JQAsciiString.build(i == 0 ? "asset:///js/logic.js" : "asset:///main.qml");
				s.lineNumber = JQUInt32.build(lines[i]);
				stop.backtrace.add(s);
			}
			ThreadReferenceImpl thread = d.vm.getThread();
			// Replaces the thread's frames with this hand-built stop. The locals list is empty.
			thread.updateThreadReference(stop);
			List<String> frames = new ArrayList<String>();
			for(StackFrameImpl f : thread.frames())
				frames.add(f.location().functionName() + ":" + f.location().lineNumber());
			// bump at line -1 makes no frame, so frame 1 is the third backtrace entry.
			assertEquals("[twice:4, Component.onCompleted:26]", frames.toString());
			// Frame 1 shows the locals of Component.onCompleted, its own backtrace entry, not
			// those of the dropped bump.
			assertEquals("[this, root, greeting]", names(thread.frames().get(1)));
		}
	}

	private static String names(StackFrameImpl frame)
	{
		List<String> list = new ArrayList<String>();
		list.add(frame.thisObject().name());
		for(VariableImpl v : frame.variables())
			list.add(v.name());
		return list.toString();
	}

	/**
	 * The lines that run after main.qml:19, in order. Suspending at any moment must land on a
	 * later entry of this list.
	 */
	private static final List<String> RUN = List.of("main.qml:19", "main.qml:20", "logic.js:4", "logic.js:5", "logic.js:6",
			"main.qml:21", "main.qml:27", "main.qml:28");

	/** Resume and suspend, of the thread and of the whole VM. */
	@Test
	public void resumesAndSuspends() throws Exception
	{
		try(Debuggee d = new Debuggee())
		{
			Debuggee.breakpoint("assets/main.qml", 19);
			d.target();
			JavaScriptThread t = d.stop();
			t.resume();
			// resume returns with the thread already marked as running, without waiting for the
			// target.
			assertFalse(t.isSuspended());
			t.getThreadReference().suspend();
			t = d.stop();
			assertFalse(t.getThreadReference().isAtBreakpoint());
			int first = RUN.indexOf(where(d));
			assertTrue(first > 0);

			d.vm.resume();
			// Suspending the whole VM right after resuming it must stop further along the same
			// run.
			d.vm.suspend();
			d.stop();
			assertTrue(RUN.indexOf(where(d)) > first);
		}
	}
}
