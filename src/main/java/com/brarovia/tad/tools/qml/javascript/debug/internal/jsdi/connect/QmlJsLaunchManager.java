/*
 * Runs QML JavaScript debug launches one at a time through a queue shared by a single manager
 * instance. addLaunch queues an item as Added and removeLaunch marks matching items Terminate, and
 * both wake a daemon pooling thread. That thread cleans up terminated items and starts the next
 * Added item only when none is Launching or Running. Starting an item runs its configuration in
 * debug mode on a job. launch then serves the Launching item by creating a declarative session, a
 * watchdog thread, and a listener that attaches the virtual machine and adds the debug target on
 * connect.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.connect;

import com.brarovia.tad.tools.qml.declarative.connection.DeclarativeSessionManager;
import com.brarovia.tad.tools.qml.javascript.debug.internal.QmlJsDebugPlugin;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.VirtualMachine;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.connect.Connector;
import com.brarovia.tad.tools.wst.jsdt.debug.internal.core.JavaScriptDebugPlugin;
import com.brarovia.tad.tools.wst.jsdt.debug.internal.core.launching.JavaScriptProcess;
import com.brarovia.tad.tools.wst.jsdt.debug.internal.core.model.JavaScriptDebugTarget;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.osgi.util.NLS;

public class QmlJsLaunchManager {
        
    /**
     * Item lifecycle: Added when queued, Launching when handleQueue starts it, Running once its
     * debug target is added, and Terminate once removeLaunch marks it.
     */
    enum State {
        Added,
        Launching,
        Running,
        Terminate
    }
    
    /**
     * doLaunch sets this attribute on every launch it creates, and handleQueue removes only
     * launches that carry it.
     */
    private static final String PROP_DECLARATIVE_LAUNCH = "declarative_launch";
    /**
     * The queue is static but created by the constructor, so it exists only after getLaunchManager
     * first runs. It is also the lock every queue scan takes and the object the pooling thread
     * waits on.
     */
    private static QmlJsLaunchManager manager;
    private static List<LaunchItem> queue;
    private PoolingRunable pooling;
    private Job job;

    /**
     * asyncExec starts the pooling thread after the constructor returns, and the daemon flag keeps
     * the thread from holding the JVM open.
     */
    private QmlJsLaunchManager() {
        queue = new ArrayList<LaunchItem>();
        pooling = new PoolingRunable();
        DebugPlugin.getDefault().asyncExec(new Runnable() {
            public void run() {
                Thread t = new Thread(pooling, "QmlJsLaunchManager");
                t.setDaemon(true);
                t.start();
            }
        });
    }
    
    public static QmlJsLaunchManager getLaunchManager() {
        if (manager == null)
            manager = new QmlJsLaunchManager();
        return manager;
    }
    
    /**
     * Queue entry for one requested launch. parent is the launch that asked for it and the key
     * removeLaunch matches by identity, launch is the one doLaunch created, and session is the one
     * launch builds.
     */
    public static class LaunchItem {
        
        private final ILaunch parent;
        private final ILaunchConfiguration configuration;
        private final IProgressMonitor monitor;
        private State state;
        private ILaunch launch;
        private DeclarativeSessionManager.DeclarativeSession session;

        private LaunchItem(ILaunch parent, ILaunchConfiguration configuration, IProgressMonitor monitor) {
            this.parent = parent;
            this.configuration = configuration;
            this.monitor = monitor;
            this.state = State.Added;
        }
        
        ILaunch getParent() {
            return parent;
        }
        
        State getState() {
            return this.state;
        }
        
        void setState(State state) {
            this.state = state;
        }
        
        ILaunch getLaunch() {
            return this.launch;
        }
        
        void setLaunch(ILaunch launch) {
            this.launch = launch;
        }
        
        ILaunchConfiguration getConfiguration() {
            return configuration;
        }
        
        IProgressMonitor getMonitor() {
            return monitor;
        }
        
        DeclarativeSessionManager.DeclarativeSession getSession() {
            return this.session;
        }
                
        void setProcess(DeclarativeSessionManager.DeclarativeSession process) {
            this.session = process;
        }
    }

    /**
     * notifyAll wakes the pooling thread so the new item is considered at once.
     */
    public void addLaunch(ILaunch launch, ILaunchConfiguration configuration, IProgressMonitor monitor) {
        synchronized (queue) {
            queue.add(new LaunchItem(launch, configuration, monitor));
            queue.notifyAll();
        }
    }
    
    /**
     * Only marks items; disposal and removal happen on the pooling thread. A launch that matches
     * no item changes nothing and wakes no one.
     */
    public void removeLaunch(ILaunch launch) {
        synchronized (queue) {
            for (LaunchItem item : queue) {
                if (item.getParent() == launch) {
                    item.setState(State.Terminate);
                    queue.notifyAll();
                }
            }
        }
    }
    
    /**
     * Holding the lock from handleQueue through wait means no notifyAll can slip in between and be
     * lost. An interrupt ends the thread.
     */
    private class PoolingRunable implements Runnable {
        public void run() {
            while (true) {
                synchronized (queue) {
                    handleQueue();
                    try {
                        queue.wait();
                    }
                    catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Works in three passes under the queue lock. First, each Terminate item has its session
     * disposed and its tagged launch removed. Second, any Running or Launching item ends the call,
     * so Terminate items stay queued while another item is active. Third, Terminate items are
     * dropped and the first Added item becomes Launching. For example, with Terminate, Added,
     * Added and nothing active, the first item is dropped and the second starts.
     */
    private void handleQueue() {
        for (Iterator<LaunchItem> iterator = queue.iterator(); iterator.hasNext();) {
            LaunchItem item = iterator.next();
            if (item.getState() == State.Terminate) {
                DeclarativeSessionManager.DeclarativeSession session = item.getSession();
                if (session != null) {
                    session.dispose();
                }
                // Removes this item's own launch, tagged by doLaunch.
                ILaunch launch = item.getLaunch();
                if (launch != null && launch.getAttribute(PROP_DECLARATIVE_LAUNCH) != null) {
                    DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
                }
            }
        }
        
        for (Iterator<LaunchItem> iterator = queue.iterator(); iterator.hasNext();) {
            LaunchItem item = iterator.next();
            if (item.getState() == State.Running || item.getState() == State.Launching) {
                return;
            }
        }
        
        for (Iterator<LaunchItem> iterator = queue.iterator(); iterator.hasNext();) {
            LaunchItem item = iterator.next();
            if (item.getState() == State.Terminate) {
                iterator.remove();
            }
            else if (item.getState() == State.Added) {
                boolean haveActiveLaunch = false;
                for (LaunchItem running : queue) {
                    if (running.getState() == State.Launching) {
                        haveActiveLaunch = true;
                        break;
                    }
                }
                if (!haveActiveLaunch) {
                    item.setState(State.Launching);
                    doLaunch(item);
                    // Breaking right after one start keeps at most one item Launching.
                    break;
                }
            }
        }
    }
    
    /**
     * The configuration runs as a system job, and its new launch is tagged and registered with the
     * Eclipse launch manager. The job field holds only the most recently scheduled job.
     */
    private void doLaunch(final LaunchItem item) {
        job = new Job("JavaScript Debugger") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    ILaunch newLaunch = item.getConfiguration().launch(ILaunchManager.DEBUG_MODE, item.getMonitor());
                    newLaunch.setAttribute(PROP_DECLARATIVE_LAUNCH, "true");
                    item.setLaunch(newLaunch);
                    DebugPlugin.getDefault().getLaunchManager().addLaunch(newLaunch);
                    // A launch cancelled before or during launch() leaves the queue too.
                    if (item.getMonitor() != null && item.getMonitor().isCanceled()) {
                        removeLaunch(item.getParent());
                    }
                }
                catch (CoreException e) {
                    // A failed launch leaves the queue, and its error is the job's result.
                    removeLaunch(item.getParent());
                    return e.getStatus();
                }
                return Status.OK_STATUS;
             }
        };
        job.setSystem(true);
        job.schedule();
    }

    /**
     * True only while some item is Launching, so preLaunchCheck refuses launches that did not come
     * through the queue.
     */
    public boolean canLaunch() {
        LaunchItem item = null;
        synchronized (queue) {
            for (Iterator<LaunchItem> iterator = queue.iterator(); iterator.hasNext();) {
                item = iterator.next();
                if (item.getState() == State.Launching) {
                    break;
                }
                item = null;
            }
        }
        if (item == null) {
            return false;
        }
        return true;
    }

    /**
     * Serves the first Launching item and returns quietly if there is none. It fills the argument
     * map, creates the session and finds the connector named by connector_id, then returns without
     * waiting for the connection.
     */
    public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
        throws CoreException {
        LaunchItem found = null;
        synchronized (queue) {
            for (Iterator<LaunchItem> iterator = queue.iterator(); iterator.hasNext();) {
                found = iterator.next();
                if (found.getState() == State.Launching) {
                    break;
                }
                found = null;
            }
        }
        final LaunchItem item = found;
        if (item == null) {
            return;
        }
        // Sixteen units, used in four steps of four: arguments, session, connector and debug
        // target.
        final SubMonitor localmonitor = SubMonitor.convert(monitor, Messages.launching_js_debug_delegate, 16);

        // The same map later receives the session entries and is passed to both session creation
        // and attach.
        final Map argmap = configuration.getAttribute("argument_map", (Map) null); //$NON-NLS-1$
        if (argmap == null) {
            Status status = new Status(IStatus.ERROR, QmlJsDebugPlugin.PLUGIN_ID,
                Messages.argument_map_null);
            throw new CoreException(status);
        }
        argmap.put("PROP_SOURCE_LOCATOR", launch.getSourceLocator());

        argmap.put("launch_type", "debug");

        // A cancelled launch leaves the queue, so the next item can start.
        if (localmonitor.isCanceled()) {
            removeLaunch(item.getParent());
            return;
        }
        
        localmonitor.worked(4);

        final DeclarativeSessionManager.DeclarativeSession session;
        try {
            session = DeclarativeSessionManager.createDeclarativeSession(argmap);
            item.setProcess(session);
        }
        catch (IOException ioEx) {
            String message = "Error occured while launching";
            Status status = new Status(IStatus.ERROR, QmlJsDebugPlugin.PLUGIN_ID, message, ioEx);
            throw new CoreException(status);
        }
        String name = configuration.getAttribute("connector_id",
            (String) null);

        localmonitor.worked(4);
        localmonitor.subTask(Messages.acquiring_connector);
        // The listener casts this connector to QmlJsAttachingConnector.
        final Connector connector = JavaScriptDebugPlugin.getConnectionsManager().getConnector(name);
        // Watchdog that polls every 100 ms until the session has a debug session, then returns. On
        // cancel or Terminate it stops polling, disposes the session and ends the item. An
        // interrupt only cuts the current sleep short.
        final Thread watchdog = new Thread(new Runnable() {
            public void run() {

                while (true) {
                    if (session.getDebugSession() != null)
                        return;
                    
                    if (localmonitor.isCanceled() || item.getState() == State.Terminate)
                        break;
                    try {
                        Thread.sleep(100);
                    }
                    catch (Exception e) {
                    }
                }

                // A Terminate also marks the monitor cancelled, so the listener's own cancel check
                // stops as well.
                if(item != null && item.getState() == State.Terminate)
                	localmonitor.setCanceled(true);
                // Reached only on cancel or Terminate, because finding a debug session returns
                // above.
                session.dispose();
                removeLaunch(item.getParent());
            }
        });
        watchdog.setDaemon(true);
        watchdog.start();
        PropertyChangeListener pcl = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				
				if("disconnected".equals(evt.getPropertyName())){
					watchdog.interrupt();
				}
				if("connected".equals(evt.getPropertyName())){
					// Adds the session's debug session and the parent launch's DSF session, which
					// may be null, to the map that attach receives.
					argmap.put("declarative_session", session.getDebugSession());
					
					// the parent launch type is not known here, so getSession is looked up reflectively
					DsfSession dsfSession = getSessionFromLaunch(item.getParent());
					argmap.put("PROP_DSF_SESSION", dsfSession);
					
                    try {
                        VirtualMachine vm = ((QmlJsAttachingConnector) connector).attach(argmap);

                        localmonitor.worked(4);
                        localmonitor.subTask(Messages.creating_debug_target);
                        JavaScriptProcess jsProcess = new JavaScriptProcess(launch, computeProcessName(connector));
                        launch.addProcess(jsProcess);

                        // creating debug target
                        JavaScriptDebugTarget target = new JavaScriptDebugTarget(vm, jsProcess, launch, true, false);
                        // If cancelled here, the process stays on the launch, but no debug target
                        // is added and the item leaves the queue.
                        if (localmonitor.isCanceled()) {
                            removeLaunch(item.getParent());
                            return;
                        }
                        localmonitor.worked(4);
                        launch.addDebugTarget(target);
                        // While this item is Running, handleQueue starts nothing else until the
                        // item is removed.
                        item.setState(State.Running);
                    }
                    catch (IOException e) {
                        // A failed attach leaves the queue; its error goes to the log.
                        removeLaunch(item.getParent());
                        QmlJsDebugPlugin.log(e);
                    }
					// Wakes the watchdog so it rechecks the session without waiting out its 100 ms
					// sleep.
					watchdog.interrupt();
				}
			}
		};
		session.addPropertyChangeListener(pcl);
		localmonitor.done();
	}
    
    /**
     * Looks up a public no-argument getSession on the launch's runtime class. Any failure,
     * including a missing method or a result that is not a DsfSession, yields null.
     */
    private static DsfSession getSessionFromLaunch(ILaunch launch) {
        try {
            Method m = launch.getClass().getMethod("getSession");
            return (DsfSession) m.invoke(launch);
        } catch (Exception e) {
            return null;
        }
    }

	/**
     * Creates a name for the launch to be displayed in the debug view
     * 
     * @return the process name as a String
     */
    String computeProcessName(Connector connector) {
        // Binds the connector name and a medium date-time stamp as arguments 0 and 1 of
        // javascript_process_name.
        StringBuffer buffer = new StringBuffer(connector.name());
        String timestamp = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(
            new Date(System.currentTimeMillis()));
        return NLS.bind(Messages.javascript_process_name, new String[] { buffer.toString(), timestamp });
    }
}
