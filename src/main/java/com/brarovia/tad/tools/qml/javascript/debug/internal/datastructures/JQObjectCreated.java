/*
 * Injection-service notice that an object was created, holding an engine id and an object id as
 * unsigned 32-bit values; the command list pairs it with object-created. build(int, int) makes one
 * for sending and build(ByteBuffer) decodes one.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures;

import com.brarovia.tad.tools.qml.declarative.annotation.JQType;
import com.brarovia.tad.tools.qml.declarative.types.JQUInt32;
import com.brarovia.tad.tools.qml.declarative.util.JQUtil;

import java.nio.ByteBuffer;

public final class JQObjectCreated
{
   @JQType( elementType = JQUInt32.class ) // qmlEngine
   public
      JQUInt32 engineId;
   @JQType( elementType = JQUInt32.class ) // objectId
   public
      JQUInt32 objectId;

   /**
    * Leaves both ids null until they are set or decoded.
    */
   public JQObjectCreated()   
   {
      
   }
   
   private JQObjectCreated( int engineId, int objectId )
   {
      this.engineId =  JQUInt32.build( engineId );
      this.objectId =  JQUInt32.build( objectId );
   }
   
   public static JQObjectCreated build( int engineId, int objectId )
   {
      return new JQObjectCreated( engineId, objectId );
   }
   
   /**
    * Decodes engineId and objectId from the buffer through JQUtil.deserialize.
    */
   public static JQObjectCreated build( ByteBuffer buffer )
   {
      return JQUtil.deserialize( buffer, JQObjectCreated.class );
   }
}
