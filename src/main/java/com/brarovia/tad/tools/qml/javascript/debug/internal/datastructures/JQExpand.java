/*
 * Request to expand one object, given by a 64-bit id and tagged with an ASCII request id; the
 * command list pairs it with expand, whose reply is JQExpanded. Its only builder decodes from a
 * buffer, so callers that send it set objectId on the public field.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures;

import com.brarovia.tad.tools.qml.declarative.annotation.JQType;
import com.brarovia.tad.tools.qml.declarative.datastructures.JQNumberedRequest;
import com.brarovia.tad.tools.qml.declarative.types.JQAsciiString;
import com.brarovia.tad.tools.qml.declarative.types.JQUInt64;
import com.brarovia.tad.tools.qml.declarative.util.JQUtil;

import java.nio.ByteBuffer;

public class JQExpand implements JQNumberedRequest
{
   @JQType( elementType = JQAsciiString.class ) // requestId
   public
      JQAsciiString requestId;

   @JQType( elementType = JQUInt64.class )      // objectId
   public
      JQUInt64 objectId;

   public static JQExpand build( ByteBuffer buffer )
   {
      return JQUtil.deserialize( buffer, JQExpand.class );
   }

   @Override
   public void setRequestId( int requestId )
   {
      // For example, 7 is stored as the text "7".
      this.requestId = JQAsciiString.build( String.valueOf( requestId ) );
   }
}
