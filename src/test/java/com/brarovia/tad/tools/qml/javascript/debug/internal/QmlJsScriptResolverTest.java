/*
 * Checks the resolver's path matching against a script at file:/ws/app/assets/js/logic.js, using
 * paths that do or do not end on its segments.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.QmlReferenceImpl;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.ScriptReference;

import java.net.URI;

import org.eclipse.core.runtime.Path;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EquinoxRunner.class)
public class QmlJsScriptResolverTest
{
	/** A script matches a path when the shorter one's segments end the longer one. */
	@Test
	public void matchesOnTrailingSegments()
	{
		ScriptReference script = new QmlReferenceImpl(null, URI.create("file:/ws/app/assets/js/logic.js"));
		QmlJsScriptResolver resolver = new QmlJsScriptResolver();
		// The tail app/assets/js/logic.js matches despite the leading slash, and js/logic.js needs
		// only the last two segments.
		assertTrue(resolver.matches(script, new Path("/app/assets/js/logic.js")));
		assertTrue(resolver.matches(script, new Path("js/logic.js")));
		// Here the path is the longer one, and its tail ws/app/assets/js/logic.js holds all of the
		// script's segments.
		assertTrue(resolver.matches(script, new Path("C:/cygdrive/c/ws/app/assets/js/logic.js")));
		// Dropping js breaks the tail, a different file name fails at once, and other in place of
		// app fails at the fourth segment from the end.
		assertFalse(resolver.matches(script, new Path("/app/assets/logic.js")));
		assertFalse(resolver.matches(script, new Path("/app/assets/js/main.qml")));
		assertFalse(resolver.matches(script, new Path("/other/assets/js/logic.js")));
	}
}
