/*
 * Describes one trace message from the profiler. Its raw fields are decoded from a buffer, and
 * getMessageType and getType turn the numeric codes into enum values. getType reads the message
 * type first, then decodes detailType with one table for events and another for ranges. Unknown
 * codes throw IllegalArgumentException rather than yielding Invalid. toString calls both getters,
 * so it throws on such input too.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures;

import com.brarovia.tad.tools.qml.declarative.annotation.JQOptional;
import com.brarovia.tad.tools.qml.declarative.annotation.JQType;
import com.brarovia.tad.tools.qml.declarative.types.JQUInt32;
import com.brarovia.tad.tools.qml.declarative.types.JQUInt64;
import com.brarovia.tad.tools.qml.declarative.types.JQUTFString;
import com.brarovia.tad.tools.qml.declarative.util.JQUtil;

import java.nio.ByteBuffer;

public final class JQDeclarativeTraceData
{
   /**
    * getMessageType never returns Invalid; an unknown code throws instead.
    */
   public static enum MessageType
   {
      Event,
      RangeStart,
      RangeData,
      RangeLocation,
      RangeEnd,
      Complete,
      Invalid
   }

   /**
    * FramePaint, Mouse and Key come only from event messages; Painting through HandlingSignal come
    * only from range messages. Invalid means no detail type was present.
    */
   public static enum Type
   {
      FramePaint,
      Mouse,
      Key,
      Painting,
      Compiling,
      Creating,
      Binding,
      HandlingSignal,
      Invalid
   }

   /**
    * Decoded with the others but not read by any method here.
    */
   @JQType( elementType = JQUInt32.class ) // DataLength
   public
      JQUInt32 dataLength;

   @JQType( elementType = JQUInt64.class ) // time
   public
      JQUInt64 time;

   @JQType( elementType = JQUInt32.class ) // MessageType
   JQUInt32 messageType;

   /**
    * Optional, so it stays null when the buffer does not carry it; getType checks for that before
    * unboxing.
    */
   @JQType( elementType = JQUInt32.class ) // DetailType
   @JQOptional
   JQUInt32 detailType;

   @JQType( elementType = JQUTFString.class ) // Detail Data
   @JQOptional
   public
      JQUTFString detailData;

   @JQType( elementType = JQUInt32.class ) // line
   @JQOptional
   public
      JQUInt32 line;

   /**
    * Maps codes 0 to 5 in declaration order, for example 3 gives RangeLocation.
    */
   public MessageType getMessageType()
   {
      switch ( messageType.intValue() )
      {
         case 0:
            return MessageType.Event;
         case 1:
            return MessageType.RangeStart;
         case 2:
            return MessageType.RangeData;
         case 3:
            return MessageType.RangeLocation;
         case 4:
            return MessageType.RangeEnd;
         case 5:
            return MessageType.Complete;
      }
      // A code of 6 or above, or a negative int value, ends here.
      throw new IllegalArgumentException( "JQDeclarativeTraceData::Unknown message type " + messageType.intValue() );
   }

   /**
    * Example: message type 1 with detail 3 gives Binding, message type 0 with detail 2 gives Key,
    * and message type 0 with no detail gives Invalid.
    */
   public Type getType()
   {
      // Calls getMessageType first, so an unknown message type throws here before detailType is
      // looked at.
      if ( getMessageType() == MessageType.Event )
      {
         // The same code means different things depending on the table; for example, 0 is
         // FramePaint for events but Painting for ranges.
         if ( detailType != null )
         {
            switch ( detailType.intValue() )
            {
               case 0:
                  return Type.FramePaint;
               case 1:
                  return Type.Mouse;
               case 2:
                  return Type.Key;
            }
            throw new IllegalArgumentException( "JQDeclarativeTraceData::Unknown event type " + detailType.intValue() );
         }
      }
      else
      {
         // Every message type other than Event, including Complete and RangeEnd, uses the range
         // table.
         if ( detailType != null )
         {
            switch ( detailType.intValue() )
            {
               case 0:
                  return Type.Painting;
               case 1:
                  return Type.Compiling;
               case 2:
                  return Type.Creating;
               case 3:
                  return Type.Binding;
               case 4:
                  return Type.HandlingSignal;
            }
            throw new IllegalArgumentException( "JQDeclarativeTraceData::Unknown range type " + detailType.intValue() );
         }
      }
      // Reached only when detailType is null.
      return Type.Invalid;
   }

   public static JQDeclarativeTraceData build( ByteBuffer buffer )
   {
      return JQUtil.deserialize( buffer, JQDeclarativeTraceData.class );
   }
   
   @Override
   public String toString()
   {
      String ret = "JQDeclarativeTraceData[";
      ret += "MessageType=" + getMessageType().name();
      // getType can throw here, so logging an instance with an unknown code fails.
      ret += ",DetailType=" + getType().name();
      ret += ",Time=" + time;
      ret += ",Line=" + line;
      ret += ",Data=" + detailData + "]";
      return ret;
   }
}
