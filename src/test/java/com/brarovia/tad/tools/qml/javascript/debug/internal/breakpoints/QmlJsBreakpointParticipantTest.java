/*
 * Checks that QmlJsBreakpointParticipant decides whether a hit breakpoint suspends, first through
 * a real run of the example app and then by calling breakpointHit directly on the resulting stop.
 * The real run only registers conditional breakpoints and checks where the target stops. The
 * second half changes the condition text and marker attributes on one breakpoint and asks the
 * participant again, so its answers depend on the thread still being suspended.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.breakpoints;

import static org.junit.Assert.assertEquals;

import com.brarovia.tad.tools.qml.javascript.debug.internal.EquinoxRunner;
import com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.Debuggee;
import com.brarovia.tad.tools.wst.jsdt.debug.core.breakpoints.IJavaScriptBreakpointParticipant;
import com.brarovia.tad.tools.wst.jsdt.debug.internal.core.breakpoints.JavaScriptLineBreakpoint;
import com.brarovia.tad.tools.wst.jsdt.debug.internal.core.model.JavaScriptThread;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EquinoxRunner.class)
public class QmlJsBreakpointParticipantTest
{
	/**
	 * The target stops where the condition holds, is switched off or there is none, or where its value
	 * changed if so set, and goes on where it is false or its evaluation fails; a thread that is not
	 * suspended does not stop either.
	 */
	@Test
	public void conditionsDecideTheStop() throws Exception
	{
		try(Debuggee d = new Debuggee())
		{
			Debuggee.breakpoint("assets/main.qml", 25).setCondition("false");
			JavaScriptLineBreakpoint holds = Debuggee.breakpoint("assets/main.qml", 26);
			holds.setCondition("true");
			Debuggee.breakpoint("assets/main.qml", 27).setCondition("nosuch");
			Debuggee.breakpoint("assets/main.qml", 28);
			// Breakpoints must be registered before target() is called, because the target takes
			// them when it is created and then resumes the blocked app.
			d.target();
			d.stop();
			assertEquals(26, d.line());
			d.target.resume();
			JavaScriptThread thread = d.stop();
			assertEquals(28, d.line());

			IJavaScriptBreakpointParticipant participant = new QmlJsBreakpointParticipant();
			assertEquals(IJavaScriptBreakpointParticipant.SUSPEND, participant.breakpointHit(thread, holds));
			holds.setCondition("false");
			// With the condition flag turned off, the false condition is ignored and the
			// breakpoint suspends.
			holds.getMarker().setAttribute(JavaScriptLineBreakpoint.CONDITION_ENABLED, false);
			assertEquals(IJavaScriptBreakpointParticipant.SUSPEND, participant.breakpointHit(thread, holds));
			// suspend when the value changes: the first value, the same again, another
			holds.getMarker().setAttribute(JavaScriptLineBreakpoint.CONDITION_ENABLED, true);
			// Turning off suspend-on-true switches to change tracking. The first evaluation gives
			// "false", which counts as a change and suspends. The same "false" again does not
			// suspend. Setting the condition to "true" changes the value and suspends once more.
			holds.getMarker().setAttribute(JavaScriptLineBreakpoint.CONDITION_SUSPEND_ON_TRUE, false);
			assertEquals(IJavaScriptBreakpointParticipant.SUSPEND, participant.breakpointHit(thread, holds));
			assertEquals(IJavaScriptBreakpointParticipant.DONT_SUSPEND, participant.breakpointHit(thread, holds));
			holds.setCondition("true");
			assertEquals(IJavaScriptBreakpointParticipant.SUSPEND, participant.breakpointHit(thread, holds));
			// Once the thread runs, breakpointHit refuses to suspend whatever the condition says.
			thread.resume();
			assertEquals(IJavaScriptBreakpointParticipant.DONT_SUSPEND, participant.breakpointHit(thread, holds));
		}
	}
}
