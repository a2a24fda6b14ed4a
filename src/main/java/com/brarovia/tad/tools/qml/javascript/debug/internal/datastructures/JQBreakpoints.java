/*
 * Holds the list of breakpoints that the command list names as the payload of the breakpoints
 * command, decoded from a buffer.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures;

import com.brarovia.tad.tools.qml.declarative.annotation.JQType;
import com.brarovia.tad.tools.qml.declarative.util.JQUtil;

import java.nio.ByteBuffer;
import java.util.List;

public final class JQBreakpoints
{
   /**
    * The annotation names JQBreakpoint as the element type, because the list's generic type is
    * erased at run time.
    */
   @JQType( elementType = JQBreakpoint.class ) // Breakpoints[]
   public
      List< JQBreakpoint > breakpoints;
   
   public static JQBreakpoints build( ByteBuffer buffer )
   {
      return JQUtil.deserialize( buffer, JQBreakpoints.class );
   }
}
