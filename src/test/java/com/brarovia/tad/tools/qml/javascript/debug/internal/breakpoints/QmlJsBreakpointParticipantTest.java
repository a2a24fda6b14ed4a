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
	 * The target stops where the condition holds or there is none, and goes on where it is false or
	 * its evaluation fails; a thread that is not suspended does not stop either.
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
			d.target();
			d.stop();
			assertEquals(26, d.line());
			d.target.resume();
			JavaScriptThread thread = d.stop();
			assertEquals(28, d.line());

			IJavaScriptBreakpointParticipant participant = new QmlJsBreakpointParticipant();
			assertEquals(IJavaScriptBreakpointParticipant.SUSPEND, participant.breakpointHit(thread, holds));
			thread.resume();
			assertEquals(IJavaScriptBreakpointParticipant.DONT_SUSPEND, participant.breakpointHit(thread, holds));
		}
	}
}
