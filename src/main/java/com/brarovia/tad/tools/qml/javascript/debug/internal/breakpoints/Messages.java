/*
 * Gives the breakpoint package its localized strings, which Eclipse NLS loads from the messages
 * bundle into the public static fields when the class is initialized.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.breakpoints;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
   private static final String BUNDLE_NAME = "com.brarovia.tad.tools.qml.javascript.debug.internal.breakpoints.messages"; //$NON-NLS-1$

   /**
    * NLS fills this from the bundle key that has the same name.
    */
   public static String togglebreakpointRulerActionName;

   static
   {
      // initialize resource bundle
      NLS.initializeMessages( BUNDLE_NAME, Messages.class );
   }

   private Messages()
   {
   }
}
