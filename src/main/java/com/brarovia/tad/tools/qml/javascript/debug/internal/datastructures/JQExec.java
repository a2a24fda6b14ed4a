/*
 * Request to evaluate an expression, tagged with a request id, which the command list pairs with
 * exec. The id is ASCII text and the expression is UTF text. setRequestId lets numbering code
 * overwrite the id with an int in decimal form.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures;

import com.brarovia.tad.tools.qml.declarative.annotation.JQType;
import com.brarovia.tad.tools.qml.declarative.datastructures.JQNumberedRequest;
import com.brarovia.tad.tools.qml.declarative.types.JQAsciiString;
import com.brarovia.tad.tools.qml.declarative.types.JQUTFString;
import com.brarovia.tad.tools.qml.declarative.util.JQUtil;

import java.nio.ByteBuffer;

public class JQExec implements JQNumberedRequest
{
   @JQType( elementType = JQAsciiString.class ) // RequestId
   public
      JQAsciiString requestId;
   
   @JQType( elementType = JQUTFString.class )   // Expression
   public
      JQUTFString expression;
   
   public JQExec()
   {
   }
   
   /**
    * The id passed here is stored as given; setRequestId can replace it later.
    */
   private JQExec( String id, String expression )
   {
      this.requestId = JQAsciiString.build( id );
      this.expression = JQUTFString.build( expression );
   }
   
   public static JQExec build( String id, String expression )
   {
      return new JQExec( id, expression );
   }
   
   /**
    * Decodes both fields from the buffer through JQUtil.deserialize.
    */
   public static JQExec build( ByteBuffer buffer )
   {
      return JQUtil.deserialize( buffer, JQExec.class );
   }

   @Override
   public void setRequestId( int requestId )
   {
      // Converts the number to decimal text, for example 42 becomes "42", replacing any id set
      // before.
      this.requestId = JQAsciiString.build( String.valueOf( requestId ) );
   }
}
