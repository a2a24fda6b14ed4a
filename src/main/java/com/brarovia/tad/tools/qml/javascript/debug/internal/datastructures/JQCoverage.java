/*
 * Message with a single boolean that turns coverage on or off; the command list pairs it with the
 * coverage command. Instances come from build(boolean) for sending or build(ByteBuffer) when
 * decoding.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures;

import com.brarovia.tad.tools.qml.declarative.annotation.JQType;
import com.brarovia.tad.tools.qml.declarative.datastructures.JQDummyRequest;
import com.brarovia.tad.tools.qml.declarative.types.JQBool;
import com.brarovia.tad.tools.qml.declarative.util.JQUtil;

import java.nio.ByteBuffer;

public class JQCoverage implements JQDummyRequest
{
   @JQType( elementType = JQBool.class ) // bool
   public
      JQBool enable;
   
   /**
    * Leaves enable null until it is set or decoded.
    */
   public JQCoverage()
   {
   }
   
   private JQCoverage( boolean enable )
   {
      this.enable = JQBool.build( enable );
   }
   
   public static JQCoverage build( boolean enable )
   {
      return new JQCoverage( enable );
   }
   
   public static JQCoverage build( ByteBuffer buffer )
   {
      return JQUtil.deserialize( buffer, JQCoverage.class );
   }
}
