/*
 * Checks how JQJSONUtils reads a debugger response body: the refs array is indexed by handle, and
 * each entry of properties becomes a JQWatch filled in from the ref it names. One property in the
 * fixture points at a handle that has no ref, which exercises the unresolved path.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brarovia.tad.tools.qml.javascript.debug.internal.EquinoxRunner;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EquinoxRunner.class)
public class JQJSONUtilsTest
{
	/**
	 * The refs hold handles 5 (a number) and 7 (an object). The three properties point at 5, 7 and
	 * 9, and no ref exists for 9.
	 */
	private static final JSONObject BODY = new JSONObject("{'refs':[{'handle':5,'type':'number','value':3},"
			+ "{'handle':7,'type':'object','className':'Item'}],"
			+ "'properties':[{'name':'n','ref':5},{'name':'o','ref':7},{'name':'lost','ref':9}]}");

	@Test
	public void refsAreKeyedByHandle() throws Exception
	{
		Map<Integer, JSONObject> refs = JQJSONUtils.parseRefs(BODY);
		assertEquals(2, refs.size());
		// The map holds the very JSONObject from the array, not an equal copy.
		assertSame(BODY.getJSONArray("refs").get(1), refs.get(7));
	}

	@Test
	public void propertiesResolveTheirRefs() throws Exception
	{
		List<JQWatch> w = JQJSONUtils.parseProperties(BODY, JQJSONUtils.parseRefs(BODY));
		assertEquals(3, w.size());
		// text() prints name, value, type, hasChildren and objectId. Ref 5 supplies value 3 and
		// type number, with no children.
		assertEquals("n 3 number false 5", text(w.get(0)));
		// An object ref has no value of its own, so the value prints empty. It has children and
		// keeps handle 7 as its id.
		assertEquals("o  object true 7", text(w.get(1)));
		assertTrue(w.get(1).value.isNull());
		// An unresolved ref leaves both value and type empty, but the objectId still carries 9.
		assertEquals("lost   false 9", text(w.get(2)));
		assertTrue(w.get(2).type.isNull());
		// A body without properties gives an empty list rather than an error.
		assertTrue(JQJSONUtils.parseProperties(new JSONObject(), Map.of()).isEmpty());
	}

	@Test
	public void referencedStrings() throws Exception
	{
		Map<Integer, JSONObject> refs = JQJSONUtils.parseRefs(BODY);
		assertEquals("Item", JQJSONUtils.getReferencedString(refs, new JSONObject().put("ref", 7), "className"));
		// The ref exists but lacks the requested key, which gives null.
		assertNull(JQJSONUtils.getReferencedString(refs, new JSONObject().put("ref", 5), "className"));
		assertNull(JQJSONUtils.getReferencedString(refs, new JSONObject().put("ref", 9), "type"));
		// A null property object also gives null, not an exception.
		assertNull(JQJSONUtils.getReferencedString(refs, null, "type"));
		assertFalse(refs.containsKey(9));
	}

	private static String text(JQWatch w)
	{
		return w.name + " " + w.value + " " + w.type + " " + w.hasChildren + " " + w.objectId;
	}
}
