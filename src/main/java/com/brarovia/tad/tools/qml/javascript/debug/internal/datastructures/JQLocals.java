/*
 * Locals reply decoded from a buffer: an unsigned 32-bit frame id and the JQWatch entries for that
 * frame, as the command list's locals response.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures;

import com.brarovia.tad.tools.qml.declarative.annotation.JQType;
import com.brarovia.tad.tools.qml.declarative.types.JQUInt32;
import com.brarovia.tad.tools.qml.declarative.util.JQUtil;

import java.nio.ByteBuffer;
import java.util.List;

public final class JQLocals
{
   @JQType( elementType = JQUInt32.class ) // frameId
   public
      JQUInt32 frameId;
   /**
    * The element type is taken from the annotation because generic types are erased at run time.
    */
   @JQType( elementType = JQWatch.class ) // watches
   public
      List< JQWatch > watches;
   
   public static JQLocals build( ByteBuffer buffer )
   {
      return JQUtil.deserialize( buffer, JQLocals.class );
   }
}
