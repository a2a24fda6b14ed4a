/*
 * Describes one coverage record decoded from a buffer. It holds a prefix, a 64-bit time, a message
 * type, a 64-bit script id, the program text and file name, base, line and column numbers, and a
 * return value as text. The fields are package-private and have no accessors here, so they are
 * read from within this package.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures;

import com.brarovia.tad.tools.qml.declarative.annotation.JQType;
import com.brarovia.tad.tools.qml.declarative.types.JQAsciiString;
import com.brarovia.tad.tools.qml.declarative.types.JQUInt32;
import com.brarovia.tad.tools.qml.declarative.types.JQUInt64;
import com.brarovia.tad.tools.qml.declarative.types.JQUTFString;
import com.brarovia.tad.tools.qml.declarative.util.JQUtil;

import java.nio.ByteBuffer;

public class JQCoverageData
{
   /**
    * ASCII-encoded, unlike the program, file name and return value, which use the UTF string type.
    */
   @JQType( elementType = JQAsciiString.class )       // Prefix
   JQAsciiString prefix;
   @JQType( elementType = JQUInt64.class )            // Time
   JQUInt64 time;
   @JQType( elementType = JQUInt32.class )            // MessageType
   JQUInt32 messageType;
   @JQType( elementType = JQUInt64.class )            // ScriptId
   JQUInt64 scriptId;
   @JQType( elementType = JQUTFString.class )         // Program
   JQUTFString program;
   @JQType( elementType = JQUTFString.class )         // File Name
   JQUTFString fileName;
   /**
    * Kept separate from lineNumber.
    */
   @JQType( elementType = JQUInt32.class )            // Base Line Number
   JQUInt32 baseLineNumber;
   @JQType( elementType = JQUInt32.class )            // Line Number
   JQUInt32 lineNumber;
   @JQType( elementType = JQUInt32.class )            // Column Number
   JQUInt32 columnNumber;
   @JQType( elementType = JQUTFString.class )         // Return Value
   JQUTFString returnValue;
   
   /**
    * Every field is filled from the buffer by JQUtil.deserialize.
    */
   public static JQCoverageData build( ByteBuffer buffer )
   {
      return JQUtil.deserialize( buffer, JQCoverageData.class );
   }
}
