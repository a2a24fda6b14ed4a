package com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures;

import com.brarovia.tad.tools.qml.declarative.commands.JQCommand;
import com.brarovia.tad.tools.qml.declarative.datastructures.JQDeclarativeServerModules;

/*
 * Commands for use with communicating with QML debugging service
 */
public class JQCommands
{
   /*
    * Service Names - the command suffix is left empty.
    */

   // Debug Service - used for Breakpoints, Stepping, Inspecting, Changing Values
   public static final JQCommand CMD_DEBUG_SERVICE = JQCommand.build( JQDeclarativeServerModules.DEBUGGER_MODULE, null );

   // Profiler Service - used for traces
   public static final JQCommand CMD_TRACE_SERVICE = JQCommand.build( JQDeclarativeServerModules.PROFILER_MODULE, null );

   // Injection Service - used for monitoring objects attached to qml
   public static final JQCommand CMD_INJECTION_SERVCE = JQCommand.build( JQDeclarativeServerModules.INJECTION_MODULE, null );

   // -- Debug Service Commands ---------------
   // Activate Frame. Pass JQActivateFrame
   public static final JQCommand CMD_ACTIVATE_FRAME = JQCommand.build( JQDeclarativeServerModules.DEBUGGER_MODULE, "ACTIVATE_FRAME" );
   // Evaluate an expression. Pass JQExec
   public static final JQCommand CMD_EXEC = JQCommand.build( JQDeclarativeServerModules.DEBUGGER_MODULE, "EXEC" );
   // Step Over. Pass Nothing!
   public static final JQCommand CMD_STEPOVER = JQCommand.build( JQDeclarativeServerModules.DEBUGGER_MODULE, "STEPOVER" );
   // Step Into. Pass Nothing!
   public static final JQCommand CMD_STEPINTO = JQCommand.build( JQDeclarativeServerModules.DEBUGGER_MODULE, "STEPINTO" );
   // Interrupt. Pass Nothing!
   public static final JQCommand CMD_INTERRUPT = JQCommand.build( JQDeclarativeServerModules.DEBUGGER_MODULE, "INTERRUPT" );
   // Step Out. Pass Nothing!
   public static final JQCommand CMD_STEPOUT = JQCommand.build( JQDeclarativeServerModules.DEBUGGER_MODULE, "STEPOUT" );
   // Continue. Pass Nothing!
   public static final JQCommand CMD_CONTINUE = JQCommand.build( JQDeclarativeServerModules.DEBUGGER_MODULE, "CONTINUE" );
   // Expand. Pass JQExpand
   public static final JQCommand CMD_EXPAND = JQCommand.build( JQDeclarativeServerModules.DEBUGGER_MODULE, "EXPAND" );
   // Set Property. Pass JQWatch
   public static final JQCommand CMD_SET_PROPERTY = JQCommand.build( JQDeclarativeServerModules.DEBUGGER_MODULE, "SET_PROPERTY" );
   // Ping
   public static final JQCommand CMD_PING = JQCommand.build( JQDeclarativeServerModules.DEBUGGER_MODULE, "PING");
   // Set Breakpoints. Pass JQBreakpoints
   public static final JQCommand CMD_BREAKPOINTS = JQCommand.build( JQDeclarativeServerModules.DEBUGGER_MODULE, "BREAKPOINTS" );
   
   
   // Messages sent from the server to the client
   // Stopped. Carries JQActivateFrame
   public static final JQCommand CMD_STOPPED = JQCommand.build( JQDeclarativeServerModules.DEBUGGER_MODULE, "STOPPED" );
   // 'exec' result from server
   public static final JQCommand CMD_RESULT = JQCommand.build( JQDeclarativeServerModules.DEBUGGER_MODULE, "RESULT" );
   // Result from 'Expand'. Carries JQExpanded
   public static final JQCommand CMD_EXPANDED = JQCommand.build( JQDeclarativeServerModules.DEBUGGER_MODULE, "EXPANDED" );
   // Locals Response. Carries JQLocals
   public static final JQCommand CMD_LOCALS = JQCommand.build( JQDeclarativeServerModules.DEBUGGER_MODULE, "LOCALS" );
   // Response to Ping
   public static final JQCommand CMD_PONG = JQCommand.build( JQDeclarativeServerModules.DEBUGGER_MODULE, "PONG" );
   // Coverage. Pass JQCoverage
   public static final JQCommand CMD_COVERAGE = JQCommand.build( JQDeclarativeServerModules.DEBUGGER_MODULE, "COVERAGE" );

   
   // Injection Service Commands -----------
   // Object Created. Carries JQObjectCreated
   public static final JQCommand CMD_INJECTION_OBJECT_CREATED = JQCommand.build( JQDeclarativeServerModules.INJECTION_MODULE, "OBJECT_CREATED" );
}
