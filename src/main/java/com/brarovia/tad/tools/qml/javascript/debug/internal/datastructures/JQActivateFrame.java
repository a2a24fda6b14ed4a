/*
 * Carries one unsigned 32-bit frame id, which the command list sends with activate-frame and
 * receives with the stopped notification. build(int) makes an instance for sending, and
 * build(ByteBuffer) decodes one through JQUtil.deserialize.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures;

import com.brarovia.tad.tools.qml.declarative.annotation.JQType;
import com.brarovia.tad.tools.qml.declarative.datastructures.JQDummyRequest;
import com.brarovia.tad.tools.qml.declarative.types.JQUInt32;
import com.brarovia.tad.tools.qml.declarative.util.JQUtil;

import java.nio.ByteBuffer;

public class JQActivateFrame implements JQDummyRequest
{
   @JQType( elementType = JQUInt32.class ) // int
   public
      JQUInt32 frameId;
   
   /**
    * Leaves frameId null until it is set or decoded.
    */
   public JQActivateFrame()
   {
   }
   
   private JQActivateFrame( int frameId )
   {
      // The int is wrapped as a JQUInt32 through JQUInt32.build.
      this.frameId = JQUInt32.build( frameId );
   }
   
   public static JQActivateFrame build( int frameId )
   {
      return new JQActivateFrame( frameId );
   }
   
   public static JQActivateFrame build( ByteBuffer buffer )
   {
      return JQUtil.deserialize( buffer, JQActivateFrame.class );
   }
}
