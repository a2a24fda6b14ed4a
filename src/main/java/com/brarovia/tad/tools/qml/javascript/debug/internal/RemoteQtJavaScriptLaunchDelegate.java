/*
 * Starts a debug launch that attaches a JavaScript debugger to a declarative session once that
 * session reports it is connected. launch reads the connector id and the argument map from the
 * configuration, adds launch data to the map and creates a session from it. It then starts a
 * daemon watchdog thread that polls for the session's debug session, and registers a listener that
 * does the attach when the session reports "connected". launch marks the monitor done right after
 * registering the listener, so the attach, process and debug target creation happen later on
 * whatever thread fires the session's property events. The watchdog and the listener share the
 * session, the monitor and the map; the listener interrupts the watchdog to end its polling.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal;

import com.brarovia.tad.tools.qml.declarative.connection.DeclarativeSessionManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;
import org.eclipse.osgi.util.NLS;
import com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.connect.Messages;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.VirtualMachine;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.connect.AttachingConnector;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.connect.Connector;
import com.brarovia.tad.tools.wst.jsdt.debug.internal.core.JavaScriptDebugPlugin;
import com.brarovia.tad.tools.wst.jsdt.debug.internal.core.launching.JavaScriptProcess;
import com.brarovia.tad.tools.wst.jsdt.debug.internal.core.model.JavaScriptDebugTarget;

public class RemoteQtJavaScriptLaunchDelegate extends LaunchConfigurationDelegate {

    static final String LAUNCH_URI = "launch_uri"; //$NON-NLS-1$

    @Override
    public void launch(final ILaunchConfiguration configuration, final String mode,
        final ILaunch launch, final IProgressMonitor monitor) throws CoreException {
        // The monitor is given 16 units; launch reports 4 before the session is created, and the
        // listener reports 4 after the attach and 4 after the target is built.
        SubMonitor localmonitor = SubMonitor.convert(monitor, Messages.launching_js_debug_delegate,
                16);
        String name = configuration.getAttribute("connector_id", (String)null);
        final Map argmap = configuration.getAttribute("argument_map", (Map)null);
        // A configuration without an "argument_map" attribute cannot be launched and fails at once
        // with an ERROR status.
        if (argmap == null) {
            Status status = new Status(IStatus.ERROR, "org.eclipse.wst.jsdt.debug.core", Messages.argument_map_null);
            throw new CoreException(status);
        } else {
            // The map later serves as the attach arguments, so the source locator and launch type
            // put here reach the connector along with the configuration's own entries.
            argmap.put("PROP_SOURCE_LOCATOR", launch.getSourceLocator());
            argmap.put("launch_type", "debug");
            // On an already cancelled monitor nothing is created and the method returns without
            // registering a listener.
            if (!localmonitor.isCanceled()) {
                localmonitor.worked(4);
                final DeclarativeSessionManager.DeclarativeSession session;
                try {
                    // An IOException while creating the session is rethrown as a CoreException
                    // that keeps the original exception as its cause.
                    session = DeclarativeSessionManager.createDeclarativeSession(argmap);
                } catch (IOException ioEx) {
                    Status status =
                        new Status(IStatus.ERROR, "org.eclipse.wst.jsdt.debug.core", "Error occured while launching", ioEx);
                    throw new CoreException(status);
                }

                localmonitor.subTask(Messages.acquiring_connector);
                // The connector is looked up by the "connector_id" attribute and used later in the
                // listener, which casts it to AttachingConnector.
                final Connector connector = JavaScriptDebugPlugin.getConnectionsManager().getConnector(name);

                //poll the session state
                final Thread watchdog = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //if JQSession object does not exists continue to wait
                        while (session.getDebugSession() == null) {
                            //if launch is cancelled
                            if (localmonitor.isCanceled()) {
                                // Cancelling the launch before a debug session exists disposes the
                                // session and ends the watchdog.
                                localmonitor.setCanceled(true);
                                session.dispose();
                                return;
                            }
                            try {
                                // An interrupt, sent when the session disconnects, ends the
                                // polling.
                                Thread.sleep(100);
                            } catch (Exception e) {
                                return;
                            }

                        }
                    }
                });
                // As a daemon thread the watchdog does not keep the JVM alive if the session never
                // appears.
                watchdog.setDaemon(true);
                watchdog.start();
                final PropertyChangeListener pcl = new PropertyChangeListener() {
                    @Override
                    public void propertyChange(final PropertyChangeEvent evt) {
                        // A disconnect only stops the watchdog; it attaches nothing.
                        if ("disconnected".equals(evt.getPropertyName())) {
                            //JQSession is disconnected
                            watchdog.interrupt();
                            return;
                        }
                        if ("connected".equals(evt.getPropertyName())) {

                            //JQSession is connected
                            argmap.put("declarative_session", session.getDebugSession());
                            VirtualMachine vm;
                            try {
                                // The session's debug session is put into the map under
                                // "declarative_session" first, so the connector gets it with the
                                // other attach arguments.
                                vm = ((AttachingConnector)connector).attach(argmap);

                                localmonitor.worked(4);
                                localmonitor.subTask(Messages.creating_debug_target);
                                final JavaScriptProcess process =
                                    new JavaScriptProcess(launch, computeProcessName(connector));
                                launch.addProcess(process);
                                final JavaScriptDebugTarget target =
                                    new JavaScriptDebugTarget(vm, process, launch, true, false);
                                // A cancel that arrives after the process is added returns before
                                // the debug target is registered with the launch.
                                if (localmonitor.isCanceled()) {
                                    return;
                                }
                                localmonitor.worked(4);
                                launch.addDebugTarget(target);

                            } catch (IOException e) {
                                // A failed attach adds no target; its error goes to the log.
                                QmlJsDebugPlugin.log(e);
                            }
                            // Whether the attach succeeded or failed, the watchdog is interrupted
                            // so its sleep throws and it stops polling.
                            watchdog.interrupt();
                            return;

                        }
                    }
                };

                // The listener is registered only after the watchdog is running, so a "connected"
                // or "disconnected" event can always interrupt it.
                session.addPropertyChangeListener(pcl);

                localmonitor.done();
            }
        }
    }

    /**
     * Builds the process name from the connector name and the current time.
     */
    String computeProcessName(final Connector connector) {
        // The connector name and a medium-style date-time in the default locale are bound as
        // arguments 0 and 1 of the process name message.
        final StringBuffer buffer = new StringBuffer(connector.name());
        final String timestamp = DateFormat.getDateTimeInstance(
            DateFormat.MEDIUM, DateFormat.MEDIUM).format(
            new Date(System.currentTimeMillis()));
        return NLS.bind(Messages.javascript_process_name,
            new String[] { buffer.toString(), timestamp });
    }

}
