/*
 * Reply to an expand request: an ASCII request id, which is the same field type JQExpand carries,
 * and the list of JQWatch entries returned, decoded from a buffer.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures;

import com.brarovia.tad.tools.qml.declarative.annotation.JQType;
import com.brarovia.tad.tools.qml.declarative.types.JQAsciiString;
import com.brarovia.tad.tools.qml.declarative.util.JQUtil;

import java.nio.ByteBuffer;
import java.util.List;

public final class JQExpanded
{
   @JQType( elementType = JQAsciiString.class ) // RequestId
   public
      JQAsciiString requestId;
   /**
    * The annotation gives the element type that the erased generic list type cannot carry.
    */
   @JQType( elementType = JQWatch.class ) // watches[]
   public
      List< JQWatch > watches;

   public static JQExpanded build( ByteBuffer buffer )
   {
      return JQUtil.deserialize( buffer, JQExpanded.class );
   }
}
