package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.event;

import com.brarovia.tad.tools.qml.declarative.commands.JQCommand;
import com.brarovia.tad.tools.qml.declarative.transport.DeclarativeEvent;
import com.brarovia.tad.tools.qml.javascript.debug.internal.QmlJsDebugPlugin;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQCommands;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQStack;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQWatches;
import com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.MirrorImpl;
import com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.ThreadReferenceImpl;
import com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.VirtualMachineImpl;
import com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.request.BreakpointRequestImpl;
import com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.request.EventRequestManagerImpl;
import com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.request.SuspendRequestImpl;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.Location;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.ScriptReference;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.ThreadReference;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.event.EventQueue;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.event.EventSet;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.request.EventRequest;
import com.brarovia.tad.tools.wst.jsdt.debug.transport.exception.DisconnectedException;
import com.brarovia.tad.tools.wst.jsdt.debug.transport.exception.TimeoutException;

import java.util.Iterator;
import java.util.List;

/**
 * Converts declarative events received from the target VM into JSDI event sets, matched against
 * the registered breakpoint and suspend requests.
 */
public final class EventQueueImpl extends MirrorImpl implements EventQueue {

    private VirtualMachineImpl vm;
    private EventRequestManagerImpl eventRequestManager;
    

    public EventQueueImpl(VirtualMachineImpl vm, EventRequestManagerImpl eventRequestManager) {
        super(vm);
        this.vm = vm;
        this.eventRequestManager = eventRequestManager;
    }

    public EventSet remove() {
        // Delegates with a timeout of -1, which is passed through unchanged to receiveEvent.
        return remove(-1);
    }

    @SuppressWarnings("unchecked")
    public EventSet remove(int timeout) {
        
        DeclarativeEvent event;
        
        EventSetImpl eventSet = null;
        try{
            while(true){
                event = vm.receiveEvent(timeout);
                
                JQCommand cmd = event.getJQCommand();
                // A new set per received event, so events never carry over from an earlier stop.
                eventSet = new EventSetImpl(vm);
                if(cmd.equals(JQCommands.CMD_STOPPED)){
                    // stopped on breakpoint or expression or step in/over etc....
                    
                    JQWatches data = (JQWatches) event.getData();
                    //TODO: shouldn't assume the top one is the relevant
                    ThreadReferenceImpl thread = vm.getThread();
                    thread.updateThreadReference(data);
                    eventSet.setThread(thread);
                    
                    // The backtrace must hold at least one frame; only the first is used.
                    JQStack top = data.backtrace.get(0);
                    ScriptReference script = vm.findScript(top.fileUrl);
                    // An unknown script leaves the set empty. The loop then resumes the thread,
                    // since setThread was already called.
                    if(script != null){
                        long lineNo = top.lineNumber.longValue();
                        Location location = script.lineLocation((int)lineNo);
                        boolean isCurrentBkprt = false;
                        // The hit is recorded under the script and line key before any requests
                        // are checked below.
                        VirtualMachineImpl.BkptKey key = new VirtualMachineImpl.BkptKey(script, (int)lineNo);
                        vm.breakpointHit(key);
                        
                        boolean hitCountMatch = true;
                        // For each enabled breakpoint request of this thread on this line,
                        // add an event if its hit count condition holds.
                        for (Iterator<EventRequest> lit = eventRequestManager.breakpointRequests().iterator(); lit.hasNext();)
                        {
                            BreakpointRequestImpl r = (BreakpointRequestImpl) lit.next();
                            ThreadReference reqThread = r.thread();
                            
                            //get the current hit count for this location
                            int hitCount = vm.getBreakpointHitCount(key);
                        
                            // A request matches when it is enabled, has no thread or this thread,
                            // its breakpoint id equals the stopped line and its script is the stopped
                            // one. When several match, only the last one's outcome sets hitCountMatch.
                            if (r.isEnabled() && ((reqThread == null) || (thread == reqThread)) && (lineNo == r.breakpointId().longValue())
                                    && script.sourceURI().equals(r.location().scriptReference().sourceURI())) {
                                isCurrentBkprt = true;
                                int requestHitCount = r.hitcount();
                                // A hit count of -1 means no condition. Otherwise the counts must
                                // be equal; for example, hitcount 3 fires only on the third hit.
                                if ((requestHitCount == -1) || (hitCount == requestHitCount)) {
                                    
                                    // if hitcount condition is true, add an event for this request
                                    eventSet.add(new BreakpointEventImpl(vm, thread, location, r));
                                    hitCountMatch = true;
                                } else {
                                    hitCountMatch = false;
                                }
                            }
                            
                        }
                        // unless a hit count condition failed, add an event for each
                        // matching suspend request
                        if(hitCountMatch){
                            for (Iterator<EventRequest> lit = eventRequestManager.suspendRequests().iterator(); lit.hasNext();)
                            {
                                SuspendRequestImpl r = (SuspendRequestImpl) lit.next();
                                ThreadReference reqThread = r.thread();
                                if (r.isEnabled() && ((reqThread == null) || (thread == reqThread)) ) {
                                    eventSet.add(new SuspendEventImpl(vm, thread, location, r));
                                    
                                }
                            }
                        }
                        // If any events for this location were found, mark the
                        // thread as suspended. Otherwise, resume the VM.
                        if (!eventSet.isEmpty()) {
                            thread.markSuspended(isCurrentBkprt);
                        }else{
                            vm.resume();
                            // Resumed already: a second resume could end the next stop.
                            continue;
                        }
                    }
                } else if (cmd.equals(JQCommands.CMD_RESULT) ||
                           cmd.equals(JQCommands.CMD_EXPANDED) ||
                           cmd.equals(JQCommands.CMD_LOCALS)) {
                    
                    //expression results produce no events
                } else if (cmd.equals(JQCommands.CMD_PONG)) {
                    //do nothing for pong.
                } else if (cmd.equals(JQCommands.CMD_COVERAGE)){
                    //coverage data produces no events
                }
                if (!eventSet.isEmpty()) {
                    return eventSet;
                }
                // A stop in an unknown script is resumed through its thread; other commands leave
                // the target as it is.
                if (cmd.equals(JQCommands.CMD_STOPPED)) {
                    eventSet.resume();
                }
            }		
        }catch(TimeoutException te){
            // On timeout the error is logged and null is returned.
            QmlJsDebugPlugin.log(te);	
        }catch(DisconnectedException e){
            // The VM is marked disconnected before the error is reported; null is then returned.
            vm.disconnectVM();
            handleException(e.getMessage(), e);
        }
        return null;
    }
}
