/*
 * Message holding one boolean that asks for tracing to be turned on or off. It is built through
 * build(boolean), or left empty by the public constructor.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures;

import com.brarovia.tad.tools.qml.declarative.annotation.JQType;
import com.brarovia.tad.tools.qml.declarative.types.JQBool;

public final class JQDeclarativeTraceRequest
{
   @JQType( elementType = JQBool.class ) // bool
   public
      JQBool trace;
   
   /**
    * Leaves trace null.
    */
   public JQDeclarativeTraceRequest()
   {
   }
   
   private JQDeclarativeTraceRequest( boolean trace )
   {
      this.trace = JQBool.build( trace );
   }
   
   public static JQDeclarativeTraceRequest build( boolean trace )
   {
      return new JQDeclarativeTraceRequest( trace );
   }
}
