/*
 * Tests how the VM's event queue turns target stops into event sets. Each stop yields one
 * breakpoint event per request whose location matches, plus an event for each enabled suspend
 * request. Hit-count filters decide which hits pass, a stop that yields no event is resumed
 * without the client, and sending a new breakpoint list resets the counts. A message that is not a
 * stop must not resume the target.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brarovia.tad.tools.qml.declarative.transport.DeclarativeEvent;
import com.brarovia.tad.tools.qml.javascript.debug.internal.EquinoxRunner;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQBreakpoints;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQCommands;
import com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.Debuggee;
import com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.VirtualMachineImpl;
import com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.VirtualMachineImpl.BkptKey;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.ScriptReference;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.event.BreakpointEvent;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.event.EventSet;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.event.LocatableEvent;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.event.SuspendEvent;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.request.BreakpointRequest;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.request.EventRequestManager;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.request.SuspendRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EquinoxRunner.class)
public class EventQueueImplTest
{
	/**
	 * Each stop gives a breakpoint event per matching request and a suspend event; a hit count lets
	 * only that hit through and a stop nothing matches is resumed; a new breakpoint list restarts
	 * the counts.
	 */
	@Test
	public void turnsStopsIntoEventsByHitCount() throws Exception
	{
		try(Debuggee d = new Debuggee())
		{
			VirtualMachineImpl vm = d.vm;
			EventRequestManager m = vm.eventRequestManager();
			ScriptReference main = d.script("assets/main.qml");
			// With null, the suspend request is created for no particular thread; it adds an event
			// to every stop.
			SuspendRequest suspend = m.createSuspendRequest(null);
			suspend.setEnabled(true);
			BreakpointRequest[] bps = new BreakpointRequest[3];
			for(int i = 0; i < 3; i++)
			{
				bps[i] = m.createBreakpointRequest(main.lineLocation(26 + i));
				bps[i].setEnabled(true);
			}
			bps[1].addHitCountFilter(2);
			bps[2].addHitCountFilter(1);
			// Waits until the target has all three breakpoints, so resuming cannot run past one
			// that has not arrived yet.
			assertTrue(Debuggee.await(() -> {
				List<Object> all = d.spy.sent(JQCommands.CMD_BREAKPOINTS);
				return !all.isEmpty() && ((JQBreakpoints) all.get(all.size() - 1)).breakpoints.size() == 3;
			}, 5000));
			vm.resume();

			EventSet set = vm.eventQueue().remove();
			assertEquals(events(suspend, 26, bps[0], 26), events(set));
			assertTrue(vm.getThread().isAtBreakpoint());
			assertEquals(1, vm.getBreakpointHitCount(new BkptKey(main, 26)));
			set.resume();
			set = vm.eventQueue().remove();
			assertEquals(events(suspend, 28, bps[2], 28), events(set));
			assertEquals("one continue a resume", 3, d.spy.sent(JQCommands.CMD_CONTINUE).size());
			// A filtered-out hit still counts.
			assertEquals(1, vm.getBreakpointHitCount(new BkptKey(main, 27)));

			bps[0].setEnabled(false);
			assertTrue(Debuggee.await(() -> vm.getBreakpointHitCount(new BkptKey(main, 28)) == 0, 5000));
			assertEquals(-1, vm.getBreakpointHitCount(new BkptKey(main, 26)));
			assertEquals(0, vm.getBreakpointHitCount(new BkptKey(main, 27)));
			set.resume();
		}
	}

	/** A message other than a stop, coverage data here, leaves the stopped target stopped. */
	@Test
	public void otherMessagesKeepTheStop() throws Exception
	{
		try(Debuggee d = new Debuggee())
		{
			Debuggee.breakpoint("assets/main.qml", 26);
			d.target();
			d.stop();
			int continues = d.spy.sent(JQCommands.CMD_CONTINUE).size();
			// A coverage event is fed straight into the session as if the target had sent it.
			d.session.getDebugSession().dispatch(DeclarativeEvent.TYPE, 0, new DeclarativeEvent(JQCommands.CMD_COVERAGE, 0, null));
			// The 500 ms pause gives the queue time to react before checking that no continue was
			// sent.
			Thread.sleep(500);
			assertEquals(continues, d.spy.sent(JQCommands.CMD_CONTINUE).size());
			assertEquals(26, d.line());
		}
	}

	/**
	 * Arguments alternate request and line; an odd count throws ArrayIndexOutOfBoundsException.
	 */
	private static Map<Object, Integer> events(Object... requestsAndLines)
	{
		Map<Object, Integer> map = new HashMap<Object, Integer>();
		for(int i = 0; i < requestsAndLines.length; i += 2)
			map.put(requestsAndLines[i], (Integer) requestsAndLines[i + 1]);
		return map;
	}

	/** Request to line of each event, checking that the kind fits the request. */
	private static Map<Object, Integer> events(EventSet set)
	{
		Map<Object, Integer> map = new HashMap<Object, Integer>();
		for(Object o : set)
		{
			LocatableEvent e = (LocatableEvent) o;
			// Breakpoint events must come from breakpoint requests and suspend events only from
			// suspend requests.
			assertTrue(e instanceof BreakpointEvent == e.request() instanceof BreakpointRequest);
			assertTrue(e instanceof SuspendEvent == e.request() instanceof SuspendRequest);
			// Keyed by request, so two events from the same request in one set would keep only the
			// last line.
			map.put(e.request(), e.location().lineNumber());
		}
		return map;
	}
}
