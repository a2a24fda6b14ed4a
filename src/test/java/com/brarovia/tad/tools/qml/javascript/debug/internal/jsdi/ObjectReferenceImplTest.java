package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brarovia.tad.tools.qml.javascript.debug.internal.EquinoxRunner;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQCommands;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQWatch;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EquinoxRunner.class)
public class ObjectReferenceImplTest
{
	/** Children are fetched once, "<no initialized data>" left out, each kind of child a value of its own. */
	@Test
	public void expandsOnce() throws Exception
	{
		try(Debuggee d = new Debuggee())
		{
			Debuggee.breakpoint("assets/main.qml", 27);
			d.target();
			d.stop();
			StackFrameImpl frame = d.vm.getThread().frames().get(0);
			// The first variable of this QML frame is the root component's instance.
			ObjectReferenceImpl root = (ObjectReferenceImpl) frame.variables().get(0).value();
			List<PropertyImpl> properties = root.properties();
			assertEquals("[objectName=root, width=360, height=200, count=4, title=Demo, config=Object, label=Object, bump=Function]",
					properties(properties));
			// A second call returns the cached list itself, and no new expand request is made.
			assertSame(properties, root.properties());
			// One request so far, for root only.
			assertEquals(1, d.spy.sent(JQCommands.CMD_EXPAND).size());
			// Index 5 is config. Its second property is an array, rendered with its length as
			// "Array [2]".
			assertEquals("Array [2]", ((ObjectReferenceImpl) properties.get(5).value()).properties().get(1).value().valueString());

			long empty = ((ObjectReferenceImpl) frame.evaluate("({})")).id().longValue();
			// Wraps the id of a freshly evaluated empty object in a new reference that claims to
			// have children. The build arguments are the names, value text, type, the children
			// flag and the id.
			ObjectReferenceImpl nothing = new ObjectReferenceImpl(d.vm, JQWatch.build("e", "e", "Object", "Object", true, empty), frame);
			assertTrue(nothing.properties().isEmpty());
			// The count covers every expansion since the stop, not only root's.
			assertEquals(4, d.spy.sent(JQCommands.CMD_EXPAND).size());
		}
	}

	private static String properties(List<PropertyImpl> properties)
	{
		List<String> list = new ArrayList<String>();
		for(PropertyImpl p : properties)
			list.add(p.name() + "=" + p.value().valueString());
		return list.toString();
	}

	/** A change is read back: true and dirty once when the target took it, false when it gives an Error. */
	@Test
	public void updatesProperties() throws Exception
	{
		try(Debuggee d = new Debuggee())
		{
			Debuggee.breakpoint("assets/main.qml", 27);
			d.target();
			d.stop();
			ObjectReferenceImpl root = (ObjectReferenceImpl) d.vm.getThread().frames().get(0).evaluate("root");
			// The properties are loaded first. The reads after the update check that the change
			// shows in them.
			root.properties();
			assertTrue(root.updateProperty("count", "7"));
			// Index 3 is count, in the order shown by expandsOnce.
			PropertyImpl count = root.properties().get(3);
			assertEquals("count=7", count.name() + "=" + count.value().valueString());
			assertTrue(count.isDirty());
			// The dirty flag is reported once and then cleared.
			assertFalse(count.isDirty());
			assertFalse(root.properties().get(1).isDirty());
			// Evaluating in the frame confirms that the target itself now holds 7.
			assertEquals("7", d.vm.getThread().frames().get(0).evaluate("count").valueString());

			// Assigning an unknown name makes the target give an Error, so the update reports
			// false and width keeps 360.
			assertFalse(root.updateProperty("width", "nosuch"));
			assertEquals("360", root.properties().get(1).value().valueString());
		}
	}
}
