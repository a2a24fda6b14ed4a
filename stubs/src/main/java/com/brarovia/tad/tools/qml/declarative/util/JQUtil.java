// Stand-in for the declarative debug library's JQUtil: reflective big-endian (de)serialisation of the
// @JQType fields of a class, in declaration order.
package com.brarovia.tad.tools.qml.declarative.util;

import com.brarovia.tad.tools.qml.declarative.annotation.JQOptional;
import com.brarovia.tad.tools.qml.declarative.annotation.JQType;
import com.brarovia.tad.tools.qml.declarative.types.JQAsciiString;
import com.brarovia.tad.tools.qml.declarative.types.JQBool;
import com.brarovia.tad.tools.qml.declarative.types.JQUInt32;
import com.brarovia.tad.tools.qml.declarative.types.JQUInt64;
import com.brarovia.tad.tools.qml.declarative.types.JQUTFString;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Wire format: JQUInt32 4 bytes, JQUInt64 8 bytes, JQBool 1 byte, strings a 32-bit length (-1 for
 * null) then ISO-8859-1 (JQAsciiString) or UTF-8 (JQUTFString) bytes, a List its 32-bit count then
 * its elements, any other object its @JQType fields. An Object[] is written as its elements, no count.
 */
public final class JQUtil {

	private JQUtil() {
	}

	/** Reads a wire value of the given type, or an instance of it from its @JQType fields. */
	public static <T> T deserialize(ByteBuffer buffer, Class<T> type) {
		Object v;
		if (type == JQUInt32.class)
			v = JQUInt32.build(buffer.getInt());
		else if (type == JQUInt64.class)
			v = JQUInt64.build(buffer.getLong());
		else if (type == JQBool.class)
			v = JQBool.build(buffer.get() != 0);
		else if (type == JQAsciiString.class)
			v = JQAsciiString.build(readString(buffer, StandardCharsets.ISO_8859_1));
		else if (type == JQUTFString.class)
			v = JQUTFString.build(readString(buffer, StandardCharsets.UTF_8));
		else {
			try {
				Constructor<T> c = type.getDeclaredConstructor();
				c.setAccessible(true);
				v = c.newInstance();
				for (Field f : fields(type)) {
					if (f.isAnnotationPresent(JQOptional.class) && !buffer.hasRemaining())
						break;
					if (List.class.isAssignableFrom(f.getType())) {
						int n = buffer.getInt();
						List<Object> list = new ArrayList<Object>(Math.max(0, Math.min(n, buffer.remaining())));
						for (int i = 0; i < n; i++)
							list.add(deserialize(buffer, f.getAnnotation(JQType.class).elementType()));
						f.set(v, list);
					} else {
						f.set(v, deserialize(buffer, f.getType()));
					}
				}
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Cannot read " + type.getName(), e);
			}
		}
		return type.cast(v);
	}

	/** The bytes of the given values, one after the other. */
	public static byte[] serialize(Object... values) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			write(new DataOutputStream(bytes), values, Object[].class);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	private static void write(DataOutputStream out, Object v, Class<?> declared) throws IOException {
		if (v instanceof JQUInt32)
			out.writeInt(((JQUInt32) v).intValue());
		else if (v instanceof JQUInt64)
			out.writeLong(((JQUInt64) v).longValue());
		else if (v instanceof JQBool)
			out.writeByte(((JQBool) v).getBoolean() ? 1 : 0);
		else if (v instanceof JQAsciiString)
			writeString(out, ((JQAsciiString) v).isNull() ? null : v.toString(), StandardCharsets.ISO_8859_1);
		else if (v instanceof JQUTFString || (v == null && declared == JQUTFString.class))
			writeString(out, v == null ? null : v.toString(), StandardCharsets.UTF_8);
		else if (v == null && declared == JQAsciiString.class)
			writeString(out, null, StandardCharsets.ISO_8859_1);
		else if (v instanceof List) {
			out.writeInt(((List<?>) v).size());
			for (Object e : (List<?>) v)
				write(out, e, null);
		} else if (v instanceof Object[]) {
			for (Object e : (Object[]) v)
				write(out, e, null);
		} else if (v == null) {
			throw new IllegalStateException("No value to write for " + declared);
		} else {
			try {
				for (Field f : fields(v.getClass())) {
					Object fv = f.get(v);
					if (fv == null && f.isAnnotationPresent(JQOptional.class))
						break;
					write(out, fv, f.getType());
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static List<Field> fields(Class<?> type) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : type.getDeclaredFields()) {
			if (f.isAnnotationPresent(JQType.class) && !Modifier.isStatic(f.getModifiers())) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static String readString(ByteBuffer buffer, Charset cs) {
		int n = buffer.getInt();
		if (n < 0)
			return null;
		byte[] b = new byte[n];
		buffer.get(b);
		return new String(b, cs);
	}

	private static void writeString(DataOutputStream out, String s, Charset cs) throws IOException {
		if (s == null) {
			out.writeInt(-1);
			return;
		}
		byte[] b = s.getBytes(cs);
		out.writeInt(b.length);
		out.write(b);
	}
}
