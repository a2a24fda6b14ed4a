/*
 * Adds a QML JavaScript debugger to debug-run launches of projects that carry the JavaScript
 * nature. When the debug-enabled preference is on, the application gets a debugger argument with
 * the configured port, and at the FINISHED stage an attaching JavaScript debugger launch is built
 * and handed to QmlJsLaunchManager. When the preference is off, the STARTED stage may offer to
 * enable it if JavaScript breakpoints exist, checking at most once until the flag is reset.
 * ABORTED or TERMINATED clears that flag and removes the launch from the manager.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.connect;

import com.alrarix.tools.bbt.core.deployment.DeviceInfo;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetConfiguration;
import com.alrarix.tools.ide.qde.debug.core.IQDELaunchParticipant;
import com.alrarix.tools.ide.qde.debug.internal.core.dsf.QDELaunchSessionType;
import com.alrarix.tools.ide.target.core.ITargetConfiguration;
import com.brarovia.tad.tools.qml.core.uia.AssetResolver;
import com.brarovia.tad.tools.qml.core.uia.Selector;
import com.brarovia.tad.tools.qml.core.uia.UIAdaptability;
import com.brarovia.tad.tools.qml.javascript.debug.internal.ActivateDebuggerPrompt;
import com.brarovia.tad.tools.qml.javascript.debug.internal.QmlJsDebugPlugin;
import com.brarovia.tad.tools.wst.jsdt.core.JavaScriptCore;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.connect.Connector;
import com.brarovia.tad.tools.wst.jsdt.debug.core.model.JavaScriptDebugModel;

import java.io.IOException;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.internal.core.LaunchConfigurationWorkingCopy;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;
import org.osgi.service.prefs.BackingStoreException;

public class QmlJsLaunchParticipant implements IQDELaunchParticipant {

    /**
     * Set after the first STARTED check so the enable prompt is not repeated; cleared again by an
     * ABORTED or TERMINATED stage so the next launch checks afresh.
     */
    private boolean bkptChecked = false;

    /**
     * Builds a single argument such as -qmljsdebugger=port:5768,block from the stored port
     * preference, where 5768 is the default when the preference is unset; with debugging disabled
     * the application gets no extra arguments.
     */
    public List<String> getApplicationArguments(ILaunch launch) {
        if (getDebugEnabled()) {
            return Arrays.asList("-qmljsdebugger=port:" + getDefaultPort() + ",block"); //$NON-NLS-1$
        }
        return Collections.emptyList();
    }

    /**
     * Only DEBUGRUN sessions take part. A CoreException from the nature lookup is treated as "not
     * enabled" rather than failing the launch.
     */
    public boolean isEnabled(ILaunch launch, IProject project, QDELaunchSessionType sessionType) {
        if (QDELaunchSessionType.DEBUGRUN == sessionType) {
            try {
                if (project.getNature(JavaScriptCore.NATURE_ID) != null) {
                    return true;
                }
            } catch (CoreException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Counts every breakpoint of the JavaScript debug model, enabled or not, so one disabled
     * breakpoint is enough to trigger the prompt.
     */
    private boolean hasBreakpoints() {
        IBreakpoint[] jsBkpts = DebugPlugin.getDefault().getBreakpointManager().getBreakpoints(JavaScriptDebugModel.MODEL_ID);
        if (jsBkpts.length == 0) {
            return false;

        } else {
            return true;
        }
    }

    public void handleLaunchStageChange(ILaunch launch, IProject project, ITargetConfiguration configuration, IQDELaunchParticipant.LaunchStage launchStage, IProgressMonitor monitor) {
        // Read once on entry, so a value the prompt writes during STARTED is seen only by later
        // calls, such as the FINISHED stage of the same launch.
        boolean debugEnabled = getDebugEnabled();

        switch (launchStage) {
        case STARTED:
            // QML debugging is disabled, but breakpoints are set
            if (!debugEnabled && !bkptChecked) {
                // The prompt preference is checked first, so the breakpoint manager is not queried
                // when the user has turned the question off.
                if (shouldDisplayDialog() && hasBreakpoints()) {

                    // syncExec blocks the launch thread until the dialog closes, so the preference
                    // is written before this stage returns and before FINISHED reads it.
                    Display.getDefault().syncExec(new Runnable() {

                        public void run() {
                            ActivateDebuggerPrompt dialog = new ActivateDebuggerPrompt(null, Messages.jsdebugger_not_enabled);
                            dialog.create();

                            if (dialog.open() == Window.OK) {
                                // Written to instance scope, which the preferences service
                                // consults in getDebugEnabled. A failed flush is ignored, but the
                                // value still holds in memory for this session.
                                IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode(QmlJsDebugPlugin.PLUGIN_ID);
                                prefs.putBoolean(QmlJsDebugPlugin.JS_DEBUG_ENABLED, true);
                                try {
                                    prefs.flush();
                                } catch (BackingStoreException e) {
                                }
                            }
                        }
                    });
                }
                // Let's only do this once per session
                bkptChecked = true;
            }
            break;

        case FINISHED:
            // The debugger is attached only after the launch completes and only when debugging is
            // enabled at that moment.
            if (debugEnabled) {
                launchStarted(launch, project, configuration, monitor);
            }
            break;

        case ABORTED:
        case TERMINATED:
            bkptChecked = false;
            terminate(launch);
            break;
        }
    }

    public void terminate(ILaunch launch) {
        QmlJsLaunchManager.getLaunchManager().removeLaunch(launch);
    }

 

    /**
     * Builds an unsaved launch working copy of the JavaScript debugger type that carries the host,
     * port, UI adaptability data and a source lookup memento, then registers it with the original
     * launch in QmlJsLaunchManager. The configuration must be a BBTTargetConfiguration, since the
     * cast below relies on it.
     */
    public void launchStarted(ILaunch launch, IProject project, ITargetConfiguration configuration, final IProgressMonitor monitor) {
        try {
            String memento = null;
            try {
                // If serialization fails, the memento stays null and is stored as a null source
                // locator memento.
                memento = createMemento(launch, project);
            } catch (IOException e) {
            }

            BBTTargetConfiguration bbtConfiguration = (BBTTargetConfiguration) configuration;
            DeviceInfo deviceInfo = bbtConfiguration.getDeviceInfo();

            // Get the UIA information for the target device
            AssetResolver resolver = null;
            List<Selector> selectors = null;
            // A UI adaptability failure is only logged; the launch continues with a null resolver
            // and null selectors.
            try {
                resolver = UIAdaptability.get(project);
                selectors = UIAdaptability.findSelectorsFromDeviceInfo(deviceInfo.getResults());
            } catch (CoreException e) {
                QmlJsDebugPlugin.getLogger().log(Level.WARNING, "Problem initializing UI Adaptability", e); //$NON-NLS-1$
            }

            ILaunchConfigurationType type = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType("com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.launchConfigurationType"); //$NON-NLS-1$
            LaunchConfigurationWorkingCopy wc = (LaunchConfigurationWorkingCopy) type.newInstance(null, "JavaScript Debugger"); //$NON-NLS-1$
            Map<String, Object> argmap = new HashMap<String, Object>();
            // The debugger host comes from the target's connection attribute, and is an empty
            // string when that attribute is absent.
            String address = configuration.getAttribute("com.alrarix.tools.ide.target.qconnhostname", ""); //$NON-NLS-1$ //$NON-NLS-2$
            argmap.put(HostArgument.HOST, address);
            argmap.put(PortArgument.PORT, getDefaultPort());
            argmap.put("uia_resolver", resolver); //$NON-NLS-1$
            // The selector list is copied into an array, and a null list stays null in the map.
            argmap.put("uia_selectors", selectors == null ? null : selectors.toArray(new Selector[selectors.size()])); //$NON-NLS-1$
            wc.setAttribute("argument_map", argmap);
            wc.setAttribute("connector_id", "qmljs.attaching.connector");
            wc.setAttribute(ILaunchConfiguration.ATTR_SOURCE_LOCATOR_ID, "com.brarovia.tad.tools.wst.jsdt.debug.core.sourceLocator"); //$NON-NLS-1$
            wc.setAttribute(ILaunchConfiguration.ATTR_SOURCE_LOCATOR_MEMENTO, memento);
            QmlJsLaunchManager.getLaunchManager().addLaunch(launch, wc, monitor);
        } catch (CoreException e) {
            // A CoreException raised while creating or registering the working copy is logged, and
            // no debugger launch is added.
            QmlJsDebugPlugin.getLogger().log(Level.WARNING, "Launch failed", e); //$NON-NLS-1$
        }
    }

    /**
     * Produces sourceLookupDirector XML with one project container. The container's memento
     * attribute holds a separately serialized project element as a string, so the inner XML is
     * embedded escaped inside the outer document. With referencedProjects set to false, lookup
     * covers only this project.
     */
    private String createMemento(ILaunch launch, IProject project) throws IOException {
        StringWriter writer = new StringWriter();
        XMLMemento memento = XMLMemento.createWriteRoot("sourceLookupDirector");

        IMemento sourceContainers = memento.createChild("sourceContainers");
        sourceContainers.putBoolean("duplicates", true);

        // project container
        IMemento mementoContainer = sourceContainers.createChild("container");

        XMLMemento innerProject = XMLMemento.createWriteRoot("project");
        innerProject.putString("name", project.getName());
        innerProject.putBoolean("referencedProjects", false);
        innerProject.save(writer);

        mementoContainer.putString("memento", writer.toString());
        mementoContainer.putString("typeId", "org.eclipse.cdt.debug.core.containerType.project");

        // A fresh writer is required because the first one still holds the inner project XML,
        // which would otherwise prefix the result.
        writer = new StringWriter();
        memento.save(writer);
        return writer.toString();
    }

    String computeProcessName(Connector connector) {
        return computeProcessName(connector.name());
    }

    /**
     * Binds the connector name as {0} and the current date and time, in the default locale's
     * MEDIUM format, as {1} into the process name message.
     */
    String computeProcessName(String connectorName) {
        String timestamp = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(new Date(System.currentTimeMillis()));
        return NLS.bind(Messages.javascript_process_name, new String[] { connectorName, timestamp });
    }

    /**
     * Returns the port as a string so it can be concatenated into the argument and stored in the
     * argument map, with "5768" as the default.
     */
    private String getDefaultPort() {
        return Platform.getPreferencesService().getString(QmlJsDebugPlugin.PLUGIN_ID, QmlJsDebugPlugin.DEBUG_PORT_PREFERENCE, "5768", null); //$NON-NLS-1$
    }

    private boolean getDebugEnabled() {
        // Debugging counts as enabled when the preference has never been set.
        return Platform.getPreferencesService().getBoolean(QmlJsDebugPlugin.PLUGIN_ID, QmlJsDebugPlugin.JS_DEBUG_ENABLED, true, null);
    }

    private boolean shouldDisplayDialog() {
        // The enable-debugger question is shown by default until this preference is turned off.
        return Platform.getPreferencesService().getBoolean(QmlJsDebugPlugin.PLUGIN_ID, QmlJsDebugPlugin.ENABLE_DEBUG_QUESTION, true, null);
    }
}
