/*
 * Plain record for one breakpoint sent to the target, with public fields the serializer reads. The
 * JQType annotations give each field's wire element type, and which of name and line is set tells
 * a line breakpoint from a function breakpoint.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures;

import com.brarovia.tad.tools.qml.declarative.annotation.JQType;
import com.brarovia.tad.tools.qml.declarative.types.JQAsciiString;
import com.brarovia.tad.tools.qml.declarative.types.JQUInt32;

/**
 * One entry of the CMD_BREAKPOINTS list. It has no build method and is written as an element of
 * JQBreakpoints.breakpoints.
 */
public final class JQBreakpoint
{
   @JQType( elementType = JQAsciiString.class ) // FileUrl
   public
      JQAsciiString fileUrl;

   @JQType( elementType = JQAsciiString.class ) // FunctionName, null for a line breakpoint
   public
      JQAsciiString functionName;

   @JQType( elementType = JQUInt32.class )      // LineNumber, -1 for a function breakpoint
   public
      JQUInt32 lineNumber;
}
