/*
 * Message holding a list of UTF watch expression strings; build obtains it from a buffer through
 * JQUtil.deserialize, and @JQType names the list's element type.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures;

import com.brarovia.tad.tools.qml.declarative.annotation.JQType;
import com.brarovia.tad.tools.qml.declarative.types.JQUTFString;
import com.brarovia.tad.tools.qml.declarative.util.JQUtil;

import java.nio.ByteBuffer;
import java.util.List;

public final class JQWatchExpressions {
	@JQType(elementType = JQUTFString.class)
	public List<JQUTFString> watches;

	public static JQWatchExpressions build(ByteBuffer buf) {
		return JQUtil.deserialize(buf,
				JQWatchExpressions.class);
	}
}
