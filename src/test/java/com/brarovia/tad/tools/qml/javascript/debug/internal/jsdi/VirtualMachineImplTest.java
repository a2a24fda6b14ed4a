/*
 * Tests the JavaScript virtual machine against a running debuggee: the breakpoint list it sends,
 * the keep-alive pings tied to DSF suspend and resume events, and termination ending its
 * background jobs. Each test opens a Debuggee in try-with-resources, so its connection and device
 * close even when an assertion fails. A spy on the session records every command sent. lastSent
 * turns the newest breakpoint list into a sorted set of strings, so assertions do not depend on
 * the order the VM builds it in.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brarovia.tad.tools.qml.declarative.types.JQAsciiString;
import com.brarovia.tad.tools.qml.javascript.debug.internal.EquinoxRunner;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQBreakpoint;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQBreakpoints;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQCommands;
import com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.request.EventRequestManagerImpl;
import com.brarovia.tad.tools.wst.jsdt.debug.internal.core.breakpoints.JavaScriptLineBreakpoint;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EquinoxRunner.class)
public class VirtualMachineImplTest
{
	/**
	 * The enabled requests go out by asset URI, a breakpoint in another selector's variant left
	 * out and a function breakpoint with line -1; the target stops there; a change sends the list
	 * again.
	 */
	@Test
	public void sendsBreakpointsToTheTarget() throws Exception
	{
		// The folder returned here is deleted in finally, after the Debuggee has closed, so it
		// does not outlive this test.
		IFolder variant = Debuggee.variant();
		try(Debuggee d = new Debuggee())
		{
			JavaScriptLineBreakpoint main = Debuggee.breakpoint("assets/main.qml", 26);
			Debuggee.breakpoint("assets/720x720/main.qml", 27);
			Debuggee.breakpoint("assets/js/logic.js", 5);
			// A function location, unlike the line breakpoints, travels with its function name and
			// line -1, as the expected "twice -1" entry shows.
			d.vm.eventRequestManager().createBreakpointRequest(d.script("assets/js/logic.js").functionLocation("twice"))
					.setEnabled(true);
			// All breakpoints exist before the target connects, so the first list sent must
			// already hold every enabled one.
			d.target();
			assertEquals("[asset:///js/logic.js 5, asset:///js/logic.js twice -1, asset:///main.qml 26]", lastSent(d).toString());
			d.stop();
			assertEquals(26, d.line());
			d.target.resume();
			d.stop();
			assertEquals(4, d.line());

			main.setEnabled(false);
			// Disabling a breakpoint resends the list asynchronously, so this polls for up to 5000
			// ms until the newest list has two entries.
			assertTrue(Debuggee.await(() -> lastSent(d).size() == 2, 5000));
			assertEquals("[asset:///js/logic.js 5, asset:///js/logic.js twice -1]", lastSent(d).toString());
		}
		finally
		{
			variant.delete(true, null);
		}
	}

	/** Without an asset resolver the breakpoints go out by file URI and no target URL finds a script. */
	@Test
	public void worksWithoutAssetResolver() throws Exception
	{
		try(Debuggee d = new Debuggee(null, null, null))
		{
			Debuggee.breakpoint("assets/js/logic.js", 5);
			d.target();
			// Both checks are needed because lastSent fails on an empty history, and the list is
			// sent from another thread after target().
			assertTrue(Debuggee.await(() -> !d.spy.sent(JQCommands.CMD_BREAKPOINTS).isEmpty() && lastSent(d).size() == 1, 5000));
			assertEquals("[" + Debuggee.PROJECT.getFile("assets/js/logic.js").getLocationURI() + " 5]", lastSent(d).toString());
			// No resolver means an asset URL cannot be mapped back to a workspace script, so the
			// lookup yields null.
			assertNull(d.vm.findScript(JQAsciiString.build("asset:///js/logic.js")));
		}
	}

	private static Set<String> lastSent(Debuggee d)
	{
		// Precondition: at least one breakpoint list was sent; on an empty list get(-1) throws
		// IndexOutOfBoundsException.
		List<Object> all = d.spy.sent(JQCommands.CMD_BREAKPOINTS);
		Set<String> entries = new TreeSet<String>();
		for(JQBreakpoint b : ((JQBreakpoints) all.get(all.size() - 1)).breakpoints)
			entries.add(b.fileUrl + (b.functionName.isNull() ? "" : " " + b.functionName) + " " + b.lineNumber.intValue());
		return entries;
	}

	/**
	 * Pings start after 15 s; a failed ping disconnects only once the target has answered, and no
	 * ping goes out while DSF reports the process suspended.
	 */
	@Test
	public void keepsAlive() throws Exception
	{
		DsfSession dsf = DsfSession.startSession("test");
		// Only answered gets the DSF session, so only its pings react to suspend and resume
		// events.
		try(Debuggee answered = new Debuggee(null, dsf); Debuggee silent = new Debuggee())
		{
			// Closing the device before any ping means silent never answers, which must keep it
			// from ever disconnecting.
			silent.device.close();
			// The first ping comes after 15 s, so the wait allows 20000 ms.
			assertTrue(Debuggee.await(() -> answered.spy.sent(JQCommands.CMD_PING).size() == 1, 20000));
			dsf.dispatchEvent(new IRunControl.ISuspendedDMEvent() {});
			answered.device.close();
			// 6.5 s while suspended: no second ping may go out, and the closed device must not yet
			// count as a disconnect.
			Thread.sleep(6500);
			assertEquals(1, answered.spy.sent(JQCommands.CMD_PING).size());
			assertEquals(0, deaths(answered));

			dsf.dispatchEvent(new IRunControl.IResumedDMEvent() {});
			// After resuming, the next ping fails against the closed device, and deaths counts one
			// entry in the VM death request list.
			assertTrue(Debuggee.await(() -> deaths(answered) == 1, 8000));
			assertEquals(2, answered.spy.sent(JQCommands.CMD_PING).size());
			// silent keeps pinging, at least twice by now, without a death, because it never
			// answered once.
			assertTrue(silent.spy.sent(JQCommands.CMD_PING).size() >= 2);
			assertEquals(0, deaths(silent));
		}
		finally
		{
			// The session is ended in finally so its listeners do not outlive the test.
			DsfSession.endSession(dsf);
		}
	}

	private static int deaths(Debuggee d)
	{
		// Counts the entries in the manager's VM death request list; the tests read one entry as
		// the VM having ended.
		return ((EventRequestManagerImpl) d.vm.eventRequestManager()).vmDeathRequests().size();
	}

	/** Terminating disposes the session, ends the VM's jobs and the target's event pump. */
	@Test
	public void terminateEndsTheJobs() throws Exception
	{
		try(Debuggee d = new Debuggee(null, DsfSession.startSession("test")))
		{
			d.target();
			d.vm.terminate();
			// Terminating adds exactly one death entry synchronously, before the target's own
			// shutdown is awaited.
			assertEquals(1, deaths(d));
			assertTrue(Debuggee.await(() -> d.target.isTerminated(), 5000));
			// find(null) returns every job in the job manager, so no job of either name may remain
			// once terminate returns.
			for(Job job : Job.getJobManager().find(null))
				assertFalse(job.getName(), job.getName().equals("Keep alive check") || job.getName().equals("Breakpoint Updater"));
		}
	}
}
