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
    * Decides suspension for a hit breakpoint by returning SUSPEND or DONT_SUSPEND; only line
    * breakpoints with a condition are evaluated.
    */
   public int breakpointHit( IJavaScriptThread thread, IJavaScriptBreakpoint breakpoint )
   {
      try
      {
         if ( breakpoint instanceof IJavaScriptLineBreakpoint )
         {
            IJavaScriptLineBreakpoint lbp = ( IJavaScriptLineBreakpoint ) breakpoint;
            String condition = lbp.getCondition();
            // With no condition, or a switched-off one, the result is SUSPEND, the same value as a
            // condition that holds.
            if ( condition == null || !lbp.isConditionEnabled() )
            {
               return SUSPEND;
            }

            // if we are not suspended, we can't produce an expression value
            if ( thread.getFrameCount() < 1 )
            {
               // Returns DONT_SUSPEND without evaluating the condition.
               return DONT_SUSPEND;
            }

            // If evaluation throws a CoreException, the catch below returns DONT_SUSPEND.
            IJavaScriptValue value = thread.evaluate( condition );
            // Suspend-on-true returns SUSPEND only when the value is a primitive whose boolean
            // value is true.
            if ( lbp.isConditionSuspendOnTrue() )
            {
               if ( suspendForValue( value ) )
               {
                  return SUSPEND;
               }

               return DONT_SUSPEND;
            }

            // Suspend-on-change returns SUSPEND only when the value differs from the one at this
            // breakpoint's previous hit; the first hit counts as a change.
            String previous = lastValues.put( breakpoint, value.getValueString() );
            if ( !value.getValueString().equals( previous ) )
            {
               return SUSPEND;
            }

            return DONT_SUSPEND;
         }
         // Any breakpoint that is not a line breakpoint gets DONT_SUSPEND.
         return DONT_SUSPEND;
      }
      catch ( CoreException e )
      {
         return DONT_SUSPEND;
      }
   }

   /**
    * Always returns DONT_SUSPEND, whatever the script or breakpoint.
    */
   public int scriptLoaded( IJavaScriptThread thread, ScriptReference script, IJavaScriptBreakpoint breakpoint )
   {

      return DONT_SUSPEND;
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
