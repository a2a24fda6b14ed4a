/*
 * Drives the QML breakpoint adapter and ruler actions on the example app's main.qml. The workspace
 * file and document are real, while the input, document provider, site, ruler and status line are
 * proxies. Breakpoints can be created asynchronously and may open the enable-debugging prompt, so
 * each test pumps the display until the breakpoint manager holds the expected count. setUp imports
 * the project and loads the document; tearDown waits for jobs, clears both preferences and removes
 * every breakpoint, so no state leaks into the next test.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.adapters;

import static com.brarovia.tad.tools.qml.javascript.debug.internal.QmlJsDebugPlugin.ENABLE_DEBUG_QUESTION;
import static com.brarovia.tad.tools.qml.javascript.debug.internal.QmlJsDebugPlugin.JS_DEBUG_ENABLED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brarovia.tad.tools.host.Workspace;
import com.brarovia.tad.tools.qml.javascript.debug.internal.ActivateDebuggerPrompt;
import com.brarovia.tad.tools.qml.javascript.debug.internal.EquinoxRunner;
import com.brarovia.tad.tools.qml.javascript.debug.internal.QmlJsDebugPlugin;
import com.brarovia.tad.tools.qml.javascript.debug.internal.TestTarget;
import com.brarovia.tad.tools.qml.javascript.debug.internal.breakpoints.QmlJSLineBreakpoint;
import com.brarovia.tad.tools.qml.javascript.debug.internal.breakpoints.QmlScriptToggleBreakpointActionProvider;
import com.brarovia.tad.tools.wst.jsdt.debug.internal.core.breakpoints.JavaScriptLineBreakpoint;
import com.brarovia.tad.tools.wst.jsdt.debug.internal.ui.breakpoints.BreakpointPropertiesRulerAction;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTargetExtension;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.IEditorStatusLine;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * QML editor breakpoints: toggle target, replace, the enable-debugging prompt and the ruler actions,
 * on assets/main.qml of the example app with test doubles for the editor and ruler.
 */
@RunWith(EquinoxRunner.class)
public class QmlEditorBreakpointsTest
{
	/**
	 * Text of the file's fifth line; the toggle test finds the line by this text and expects the
	 * breakpoint to span exactly it.
	 */
	private static final String LINE5 = "    id: root";

	private final IBreakpointManager manager = DebugPlugin.getDefault().getBreakpointManager();
	private final IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode(QmlJsDebugPlugin.PLUGIN_ID);
	private Display display;
	private IFile file;
	private IDocument document;
	private IEditorInput input;

	private interface Answer
	{
		Object answer(String method, Object[] args);
	}

	private static <T> T proxy(Class<T> type, Answer answer)
	{
		// Object methods are answered by identity so proxies behave in equality checks and hash
		// maps, and every other call goes to the Answer; Proxy rejects null for a primitive return
		// type, so an Answer must not return null there.
		return type.cast(Proxy.newProxyInstance(QmlEditorBreakpointsTest.class.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> switch(m.getName())
		{
			case "equals" -> p == a[0];
			case "hashCode" -> System.identityHashCode(p);
			case "toString" -> type.getSimpleName();
			default -> answer.answer(m.getName(), a);
		}));
	}

	/** The editor the QML editor would be: a TextEditor on the file, without a workbench. */
	private class QmlEditor extends TextEditor
	{
		@Override
		public IEditorInput getEditorInput()
		{
			return input;
		}

		@Override
		public IDocumentProvider getDocumentProvider()
		{
			// A fresh proxy on each call is enough, because only getDocument is answered and it
			// always gives the shared document.
			return proxy(IDocumentProvider.class, (m, a) -> m.equals("getDocument") ? document : null);
		}

		@Override
		public IWorkbenchPartSite getSite()
		{
			// Only getId is answered; every other site call, getShell included, returns null.
			return proxy(IWorkbenchPartSite.class, (m, a) -> m.equals("getId") ? "qml" : null);
		}
	}

	@Before
	public void setUp() throws Exception
	{
		display = Display.getDefault();
		// Imports the example app as project app, which makes the file's workspace path
		// /app/assets/main.qml.
		file = Workspace.importProject("app", TestTarget.APP).getFile("assets/main.qml");
		document = new Document(new String(file.getContents().readAllBytes(), file.getCharset()));
		// The input adapts only to IFile and IResource, and both give the same file.
		input = proxy(IEditorInput.class, (m, a) -> m.equals("getAdapter") && (a[0] == IFile.class || a[0] == IResource.class) ? file : null);
	}

	@After
	public void tearDown() throws Exception
	{
		// Waits for pending jobs first, so a breakpoint still being created cannot land after the
		// cleanup below.
		waitFor(() -> Job.getJobManager().isIdle());
		prefs.remove(JS_DEBUG_ENABLED);
		prefs.remove(ENABLE_DEBUG_QUESTION);
		manager.removeBreakpoints(manager.getBreakpoints(), true);
	}

	private IBreakpoint[] breakpoints()
	{
		// Only breakpoints of this debug model id are counted, so breakpoints of other models do
		// not affect the waits.
		return manager.getBreakpoints("com.brarovia.tad.tools.wst.jsdt.debug.model");
	}

	/** Pumps the display until done; a prompt still open at the deadline is closed, so nothing hangs. */
	private void waitFor(BooleanSupplier done) throws InterruptedException
	{
		// The deadline is ten seconds, and the guard fires at that same moment to close any prompt
		// still open before the loop's assertion fails.
		long end = System.currentTimeMillis() + 10000;
		Runnable guard = () ->
		{
			for(Shell s : display.getShells())
			{
				if(s.getData() instanceof ActivateDebuggerPrompt)
				{
					s.close();
				}
			}
		};
		display.timerExec(10000, guard);
		try
		{
			// Each round drains all pending UI events, then sleeps 20 ms so background jobs get
			// time between checks.
			while(!done.getAsBoolean())
			{
				assertTrue("timed out", System.currentTimeMillis() < end);
				while(display.readAndDispatch())
				{
				}
				Thread.sleep(20);
			}
		}
		finally
		{
			// Cancels the guard with -1 so it cannot fire during a later test.
			display.timerExec(-1, guard);
		}
	}

	private static Button button(Composite parent, int style, String text)
	{
		// Searches depth first, so a match inside a child composite wins over the child itself;
		// text null matches any button with the style.
		for(Control c : parent.getChildren())
		{
			Button b = c instanceof Composite ? button((Composite) c, style, text) : null;
			if(b == null && c instanceof Button && (c.getStyle() & style) != 0 && (text == null || text.equals(((Button) c).getText())))
			{
				b = (Button) c;
			}
			if(b != null)
			{
				return b;
			}
		}
		return null;
	}

	/**
	 * Adds a breakpoint on line 5 the way the ruler action does; a prompt, if one opens, gets the
	 * checkbox set to ask and the button pressed. Returns whether the prompt opened.
	 */
	private boolean addThroughPrompt(boolean ask, String press) throws Exception
	{
		// Starts from no breakpoints, so the wait below sees exactly the one just added.
		manager.removeBreakpoints(manager.getBreakpoints(), true);
		// Arrays let the anonymous timer set flags that this method reads afterwards.
		boolean[] shown = { false }, done = { false };
		// Polls every 50 ms for a visible prompt and re-arms itself until it handles one or done
		// is set, so it stops once the add has finished.
		display.timerExec(50, new Runnable()
		{
			@Override
			public void run()
			{
				if(done[0])
				{
					return;
				}
				for(Shell s : display.getShells())
				{
					if(s.getData() instanceof ActivateDebuggerPrompt && s.isVisible())
					{
						shown[0] = true;
						// Sets the ask-again checkbox (the first SWT.CHECK button found), then
						// fires Selection on the named push button as a click would.
						button(s, SWT.CHECK, null).setSelection(ask);
						button(s, SWT.PUSH, press).notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
				display.timerExec(50, this);
			}
		});
		QmlScriptAdapterFactory.getToggleBreakpointAdapter().addBreakpoint(document, input, 5, document.getLineOffset(4), null);
		waitFor(() -> breakpoints().length == 1);
		// Stops the poller even when no prompt appeared.
		done[0] = true;
		assertEquals(5, ((QmlJSLineBreakpoint) breakpoints()[0]).getLineNumber());
		return shown[0];
	}

	@Test
	public void toggleAddsThenRemovesAndNeedsAnEditor() throws Exception
	{
		QmlEditor editor = new QmlEditor();
		// The test expects the toggle target the editor adapts to to also implement the extension
		// interface.
		IToggleBreakpointsTargetExtension target = (IToggleBreakpointsTargetExtension) editor.getAdapter(IToggleBreakpointsTarget.class);
		int start = document.get().indexOf(LINE5);
		TextSelection selection = new TextSelection(document, start + 6, 2);
		target.toggleBreakpoints(editor, selection);
		waitFor(() -> breakpoints().length == 1);
		QmlJSLineBreakpoint bp = (QmlJSLineBreakpoint) breakpoints()[0];
		assertEquals(QmlJSLineBreakpoint.MARKER_ID, bp.getMarker().getType());
		assertTrue(bp.getMarker().isSubtypeOf(IBreakpoint.LINE_BREAKPOINT_MARKER));
		assertEquals(5, bp.getLineNumber());
		// The span is the line text without its delimiter: from start to start + 12, the length of
		// LINE5.
		assertEquals(start, bp.getCharStart());
		assertEquals(start + LINE5.length(), bp.getCharEnd());
		assertEquals("/app/assets/main.qml", bp.getMarker().getAttribute(JavaScriptLineBreakpoint.SCRIPT_PATH));
		assertTrue(manager.isRegistered(bp));

		// Toggling the same selection again removes the breakpoint, and the wait also requires its
		// marker to be gone.
		target.toggleBreakpoints(editor, selection);
		waitFor(() -> breakpoints().length == 0 && !bp.getMarker().exists());

		List<String> status = new ArrayList<>();
		// Records the message argument of each status-line call.
		IEditorStatusLine line = proxy(IEditorStatusLine.class, (m, a) ->
		{
			status.add((String) a[1]);
			return null;
		});
		// The part is not a text editor but does give a status line, so the toggle must report
		// there and add no breakpoint.
		IWorkbenchPart part = proxy(IWorkbenchPart.class, (m, a) -> a[0] == IEditorStatusLine.class ? line : null);
		target.toggleBreakpoints(part, selection);
		waitFor(() -> !status.isEmpty());
		assertEquals(Messages.no_editor_could_be_found, status.get(0));
		assertEquals(0, breakpoints().length);
	}

	@Test
	public void addBreakpointReplacesTheOneOnTheLine() throws Exception
	{
		QmlBreakpointAdapter adapter = QmlScriptAdapterFactory.getToggleBreakpointAdapter();
		// The test reads the result right after this call, so this overload must finish adding
		// before it returns.
		adapter.addBreakpoint(file, document, 5);
		IBreakpoint first = breakpoints()[0];
		adapter.addBreakpoint(file, document, 5);
		assertEquals(1, breakpoints().length);
		assertNotSame(first, breakpoints()[0]);
		assertFalse(first.getMarker().exists());
	}

	@Test
	public void promptsOnlyWhileDebuggingOffAndQuestionOn() throws Exception
	{
		// Both preferences unset, so the prompt opens; Enable with the checkbox cleared stores
		// debugging on and the question off.
		assertTrue(addThroughPrompt(false, "Enable"));
		assertEquals("true", prefs.get(JS_DEBUG_ENABLED, null));
		assertEquals("false", prefs.get(ENABLE_DEBUG_QUESTION, null));
		// With the question back at its default but debugging now on, no prompt opens.
		prefs.remove(ENABLE_DEBUG_QUESTION);
		assertFalse(addThroughPrompt(true, "Enable"));

		prefs.remove(JS_DEBUG_ENABLED);
		// Debugging is off again, so the prompt opens; Cancel leaves debugging unset, yet the
		// breakpoint is still added, because addThroughPrompt waits for it.
		assertTrue(addThroughPrompt(false, "Cancel"));
		assertNull(prefs.get(JS_DEBUG_ENABLED, null));
		assertEquals("false", prefs.get(ENABLE_DEBUG_QUESTION, null));
		// With the question off, no prompt opens even though debugging is off.
		assertFalse(addThroughPrompt(true, "Cancel"));
	}

	@Test
	public void rulerActionsToggleAndFlipEnablement() throws Exception
	{
		// Debugging is on from the start, so no prompt can open during the ruler actions.
		prefs.putBoolean(JS_DEBUG_ENABLED, true);
		QmlEditor editor = new QmlEditor();
		IVerticalRuler ruler = proxy(IVerticalRuler.class, (m, a) -> m.equals("getLineOfLastMouseButtonActivity") ? 4 : null);
		QmlScriptToggleBreakpointActionProvider provider = new QmlScriptToggleBreakpointActionProvider();
		IAction[] actions = provider.createActions(editor, ruler);
		// Five slots, with nulls at 0 and 3 and the properties action last; slot 1 toggles and
		// slot 2 flips enablement.
		assertEquals(5, actions.length);
		assertNull(actions[0]);
		assertNull(actions[3]);
		assertTrue(actions[4] instanceof BreakpointPropertiesRulerAction);

		actions[1].run();
		waitFor(() -> breakpoints().length == 1);
		QmlJSLineBreakpoint bp = (QmlJSLineBreakpoint) breakpoints()[0];
		assertEquals(5, bp.getLineNumber());
		actions[2].run();
		// Enablement is checked right after run with no wait, so the flip must happen
		// synchronously.
		assertFalse(bp.isEnabled());
		actions[2].run();
		assertTrue(bp.isEnabled());

		// The double-click action targets the same row as the existing breakpoint, so it removes
		// that breakpoint, checked at once without a wait.
		provider.createRulerDoubleclickAction(editor, ruler).run();
		assertEquals(0, breakpoints().length);
	}
}
