package com.brarovia.tad.tools.qml.javascript.debug.internal.breakpoints;

import com.brarovia.tad.tools.wst.jsdt.debug.core.breakpoints.IJavaScriptBreakpoint;
import com.brarovia.tad.tools.wst.jsdt.debug.core.breakpoints.IJavaScriptBreakpointParticipant;
import com.brarovia.tad.tools.wst.jsdt.debug.core.breakpoints.IJavaScriptLineBreakpoint;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.ScriptReference;
import com.brarovia.tad.tools.wst.jsdt.debug.core.model.IJavaScriptPrimitiveValue;
import com.brarovia.tad.tools.wst.jsdt.debug.core.model.IJavaScriptThread;
import com.brarovia.tad.tools.wst.jsdt.debug.core.model.IJavaScriptValue;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;

/**
 * Breakpoint participant to handle conditional breakpoints
 */
public class QmlJsBreakpointParticipant implements IJavaScriptBreakpointParticipant
{
   /**
    * The condition's value at each breakpoint's last hit, for conditions that suspend on change
    */
   private final Map<IJavaScriptBreakpoint, String> lastValues = new HashMap<IJavaScriptBreakpoint, String>();

   /**
    * Default constructor
    */
   public QmlJsBreakpointParticipant()
   {
   }

   /**
    * Decides suspension for a hit breakpoint by returning 1 or 2; only line breakpoints with a
    * condition are evaluated.
    */
   public int breakpointHit( IJavaScriptThread thread, IJavaScriptBreakpoint breakpoint )
   {
      try
      {
         if ( breakpoint instanceof IJavaScriptLineBreakpoint )
         {
            IJavaScriptLineBreakpoint lbp = ( IJavaScriptLineBreakpoint ) breakpoint;
            String condition = lbp.getCondition();
            // With no condition, or a switched-off one, the result is 1, the same value as a
            // condition that holds.
            if ( condition == null || !lbp.isConditionEnabled() )
            {
               return 1;
            }

            // if we are not suspended, we can't produce an expression value
            if ( thread.getFrameCount() < 1 )
            {
               // Returns 2 without evaluating the condition.
               return 2;
            }

            // If evaluation throws a CoreException, the catch below returns 2.
            IJavaScriptValue value = thread.evaluate( condition );
            // Suspend-on-true returns 1 only when the value is a primitive whose boolean value is
            // true.
            if ( lbp.isConditionSuspendOnTrue() )
            {
               if ( suspendForValue( value ) )
               {
                  return 1;
               }

               return 2;
            }

            // Suspend-on-change returns 1 only when the value differs from the one at this
            // breakpoint's previous hit; the first hit counts as a change.
            String previous = lastValues.put( breakpoint, value.getValueString() );
            if ( !value.getValueString().equals( previous ) )
            {
               return 1;
            }

            return 2;
         }
         // Any breakpoint that is not a line breakpoint gets 2.
         return 2;
      }
      catch ( CoreException e )
      {
         return 2;
      }
   }

   /**
    * Always returns 2, whatever the script or breakpoint.
    */
   public int scriptLoaded( IJavaScriptThread thread, ScriptReference script, IJavaScriptBreakpoint breakpoint )
   {

      return 2;
   }

   /**
    * Helper to determine if the thread should suspend based on the given value
    * 
    * @param value
    * @return true if we should suspend false otherwise
    */
   private boolean suspendForValue( IJavaScriptValue value )
   {
      // Objects, null and any other value that is not a primitive count as false.
      if ( value instanceof IJavaScriptPrimitiveValue )
      {
         return ( ( IJavaScriptPrimitiveValue ) value ).booleanValue();
      }

      return false;
   }

}
