/*
 * Checks StackFrameImpl: the frame list and locals at real stops in logic.js and main.qml, and
 * expression evaluation and variable queries. It also checks how createValue turns each type the
 * target reports into the matching value class. That last test builds its frame from a hand-made
 * JQStack, so it needs no stop.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brarovia.tad.tools.qml.declarative.types.JQAsciiString;
import com.brarovia.tad.tools.qml.declarative.types.JQUInt32;
import com.brarovia.tad.tools.qml.javascript.debug.internal.EquinoxRunner;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQStack;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQWatch;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.Value;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.Variable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EquinoxRunner.class)
public class StackFrameImplTest
{
	/**
	 * Frames of a JavaScript and a QML function: locals (of the top frame from the stop, of a lower
	 * one fetched), 'this' apart and in a QML file the root component's instance first.
	 */
	@Test
	public void showsFramesAndVariables() throws Exception
	{
		try(Debuggee d = new Debuggee())
		{
			Debuggee.breakpoint("assets/js/logic.js", 6);
			Debuggee.breakpoint("assets/main.qml", 27);
			d.target();
			d.stop();
			ThreadReferenceImpl thread = d.vm.getThread();
			List<String> frames = new ArrayList<String>();
			for(StackFrameImpl f : thread.frames())
				frames.add(f.location().functionName() + ":" + f.location().lineNumber());
			// Frames are listed top first, from twice down through bump and onCompleted to the
			// global code.
			assertEquals("[twice:6, bump:20, Component.onCompleted:26, (global):24]", frames.toString());
			assertEquals("[n=4, result=4, info=Object]", variables(thread.frames().get(0)));
			// The top frame, a plain JavaScript function, has no 'this'.
			assertNull(thread.frames().get(0).thisObject());
			// This frame is not the top one, so its locals are fetched. root comes first, as in
			// every QML frame.
			assertEquals("[root=Object, step=4, before=3]", variables(thread.frames().get(1)));
			assertEquals("this", thread.frames().get(1).thisObject().name());

			d.target.resume();
			d.stop();
			assertEquals(27, d.line());
			assertEquals("[root=Object, greeting=hello, total=4]", variables(thread.frames().get(0)));
			// In QML code, 'this' is the Rectangle instance.
			assertEquals("Rectangle", ((ObjectReferenceImpl) thread.frames().get(0).thisObject().value()).className());
		}
	}

	private static String variables(StackFrameImpl frame)
	{
		List<String> list = new ArrayList<String>();
		for(Variable v : frame.variables())
			list.add(v.name() + "=" + v.value().valueString());
		return list.toString();
	}

	/** Evaluation and variable queries in a stopped frame, an unknown name giving undefined. */
	@Test
	public void evaluatesAndQueries() throws Exception
	{
		try(Debuggee d = new Debuggee())
		{
			Debuggee.breakpoint("assets/main.qml", 27);
			d.target();
			d.stop();
			StackFrameImpl frame = d.vm.getThread().frames().get(0);
			assertEquals("4", frame.evaluate("count").valueString());
			assertEquals("Demo", frame.evaluate("label.text").valueString());
			assertEquals("Text", ((ObjectReferenceImpl) frame.evaluate("label")).className());
			// An unknown name yields the VM's shared undefinedValue instance, not a new object.
			assertSame(d.vm.undefinedValue, frame.evaluate("nosuch"));
			// The variable is named after the whole expression. Its value is config with its two
			// properties.
			Variable v = frame.queryVariable("root.config");
			assertEquals("root.config", v.name());
			assertEquals(2, ((ObjectReferenceImpl) v.value()).properties().size());
		}
	}

	/** Each type the target reports maps to its kind of value; an unknown type is refused. */
	@Test
	public void createsEveryValueKind() throws Exception
	{
		try(Debuggee d = new Debuggee())
		{
			JQStack top = new JQStack();
			top.functionName = JQAsciiString.build("f");
			top.fileUrl = JQAsciiString.build("asset:///main.qml");
			top.lineNumber = JQUInt32.build(1);
			// A frame at index 0 built from this single backtrace entry.
			StackFrameImpl frame = new StackFrameImpl(d.vm, 0, top);
			// A null watch maps to the shared null value.
			assertSame(d.vm.nullValue, frame.createValue(null, false));
			// The helper takes the type first and the text second. The type "<undefined>" gives
			// undefined, while both "null" and "<null>" give null, whatever the text.
			assertSame(d.vm.undefinedValue, value(frame, "<undefined>", "undefined"));
			assertSame(d.vm.nullValue, value(frame, "null", "null"));
			assertSame(d.vm.nullValue, value(frame, "<null>", ""));
			assertTrue(((BooleanValueImpl) value(frame, "Bool", "true")).booleanValue());
			assertEquals(2.5, ((NumberValueImpl) value(frame, "Number", "2.5")).doubleValue(), 0);
			assertEquals("s", ((StringValueImpl) value(frame, "String", "s")).value());
			assertEquals(ObjectReferenceImpl.class, value(frame, "Object", "Item").getClass());
			assertEquals(FunctionReferenceImpl.class, value(frame, "function", "f()").getClass());
			assertEquals(ArrayReferenceImpl.class, value(frame, "Array", "Array").getClass());
			// Date.UTC counts years from 1900 and months from 0, so 126 and 11 match the year and
			// month in the text.
			assertEquals(Date.UTC(126, 11, 15, 10, 0, 0), ((DateValueImpl) value(frame, "Date", "Tue, 15 Dec 2026 10:00:00 GMT")).value());
			// A Variant becomes an object whose single property holds the text as a string.
			List<PropertyImpl> variant = ((ObjectReferenceImpl) value(frame, "Variant", "QRectF(0, 0, 1, 1)")).properties();
			assertEquals(1, variant.size());
			assertEquals("QRectF(0, 0, 1, 1)", ((StringValueImpl) variant.get(0).value()).value());
			try
			{
				// An Error type is refused with IllegalStateException, which the catch below
				// expects.
				value(frame, "Error", "ReferenceError");
				fail();
			}
			catch(IllegalStateException e)
			{
				// refused
			}
		}
	}

	private static Value value(StackFrameImpl frame, String type, String text)
	{
		// Builds a watch with id -1 and no children, with the given text as the value and type as
		// the type.
		return frame.createValue(JQWatch.build("x", "x", text, type, false, -1), false);
	}
}
