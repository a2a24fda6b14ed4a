/*
 * Collects the events produced by one target stop in a raw HashSet, and resumes either the thread
 * that stopped or the whole VM. EventQueueImpl sets the thread for each stop it decodes, so
 * resume() then targets that thread.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.event;

import com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.ThreadReferenceImpl;
import com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.VirtualMachineImpl;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.VirtualMachine;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.event.EventSet;

import java.util.HashSet;

public final class EventSetImpl extends HashSet implements EventSet{

    private static final long serialVersionUID = 1L;
    
    private VirtualMachineImpl vm;
    private ThreadReferenceImpl thread;
    
    
    public EventSetImpl(VirtualMachineImpl vm){
        this.vm = vm;
    }
    
    /**
     * With no thread set, the whole VM resumes; otherwise only the stored thread does.
     */
    public void resume(){
        if(thread == null){
            vm.resume();
        } else {
            thread.resume();
        }
    }

    /**
     * Reports every set as suspending, whatever events it holds.
     */
    public boolean suspended(){
        return true;
        //TODO: handle policies
    }
    
    public VirtualMachine virtualMachine(){
        return this.vm;
    }

    public void setThread(ThreadReferenceImpl thread) {
        this.thread = thread;
        
    }
}
