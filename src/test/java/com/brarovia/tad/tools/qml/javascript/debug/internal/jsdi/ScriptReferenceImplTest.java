/*
 * Checks the scripts the VM offers. These are the project's QML files and JavaScript units with
 * their source text, function and line locations, and the mapping from URLs the target reports
 * back to project files. When a selector is given, a matching variant folder is preferred over the
 * base file.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.brarovia.tad.tools.qml.core.uia.Selector;
import com.brarovia.tad.tools.qml.declarative.types.JQAsciiString;
import com.brarovia.tad.tools.qml.javascript.debug.internal.EquinoxRunner;
import com.brarovia.tad.tools.qml.javascript.debug.internal.TestTarget;
import com.brarovia.tad.tools.wst.jsdt.core.IJavaScriptUnit;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.Location;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.ScriptReference;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFolder;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EquinoxRunner.class)
public class ScriptReferenceImplTest
{
	/** The JavaScript units and the QML files under assets, with their sources and locations; a unit with no file has no URI. */
	@Test
	public void listsScriptsWithTheirLocations() throws Exception
	{
		try(Debuggee d = new Debuggee())
		{
			// A TreeSet keeps the printed list in a stable, sorted order.
			Set<String> scripts = new TreeSet<String>();
			for(ScriptReference s : d.vm.allScripts())
				scripts.add(s.getClass().getSimpleName() + " " + Debuggee.PROJECT.getLocationURI().relativize(s.sourceURI()));
			assertEquals("[QmlReferenceImpl assets/main.qml, ScriptReferenceImpl assets/js/logic.js]", scripts.toString());

			ScriptReference logic = d.script("assets/js/logic.js");
			assertEquals(text("assets/js/logic.js"), logic.source());
			assertEquals("[twice() in " + logic.sourceURI() + "]", logic.allFunctionLocations().toString());
			// Looking up a function by name returns the same Location object as the full list.
			assertSame(logic.allFunctionLocations().get(0), logic.functionLocation("twice"));
			assertNull(logic.functionLocation("none"));
			Location line = logic.lineLocation(5);
			assertEquals(5, line.lineNumber());
			assertSame(logic, line.scriptReference());
			assertNull(logic.lineLocation(10));

			// Every method of this proxy returns null, so the unit has no underlying file.
			IJavaScriptUnit external = (IJavaScriptUnit) Proxy.newProxyInstance(IJavaScriptUnit.class.getClassLoader(),
					new Class<?>[] { IJavaScriptUnit.class }, (proxy, method, args) -> null);
			assertNull(new ScriptReferenceImpl(d.vm, external).sourceURI());

			ScriptReference main = d.script("assets/main.qml");
			assertEquals(text("assets/main.qml"), main.source());
			assertEquals(26, main.lineLocation(26).lineNumber());
		}
	}

	private static String text(String file) throws Exception
	{
		return Files.readString(Debuggee.PROJECT.getFile(file).getLocation().toFile().toPath());
	}

	/** The target's file URLs and asset URIs resolve through UI Adaptability to the selector's variant. */
	@Test
	public void findsScriptsThroughUiAdaptability() throws Exception
	{
		// The variant must exist before the Debuggee is built, so the resolver can see it.
		IFolder variant = Debuggee.variant();
		try(Debuggee d = new Debuggee(new Selector[] { new Selector("720x720") }, null))
		{
			// This is the form of URL the target reports: the app's location followed by
			// "assets/".
			String device = TestTarget.APP.toURI() + "assets/";
			// With the 720x720 selector, main.qml resolves to the variant's copy, not the base
			// file.
			assertEquals(variant.getFile("main.qml").getLocationURI(), d.vm.findScript(JQAsciiString.build(device + "main.qml")).sourceURI());
			assertSame(d.script("assets/js/logic.js"), d.vm.findScript(JQAsciiString.build(device + "js/logic.js")));
			assertSame(d.script("assets/js/logic.js"), d.vm.findScript(JQAsciiString.build("asset:///js/logic.js")));
			// An unknown file and the NULL string both give null.
			assertNull(d.vm.findScript(JQAsciiString.build(device + "none.qml")));
			assertNull(d.vm.findScript(JQAsciiString.NULL));
		}
		finally
		{
			// Deleted even on failure, because variant() cannot create the folder again while it
			// exists.
			variant.delete(true, null);
		}
	}
}
