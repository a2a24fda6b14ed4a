package com.brarovia.tad.tools.qml.javascript.debug.internal;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.framework.BundleContext;

/**
 * This plugin provides JavaScript debugging for QML files.
 * 
 */
public class QmlJsDebugPlugin extends Plugin
{
	/**
	 * URI file scheme
	 */
	public static final String URI_FILE_SCHEME = "file"; //$NON-NLS-1$

	/**
	 * Constant for status
	 */
	public static final int INTERNAL_ERROR = 120;

	/**
	 * Plugin unique identifier
	 */
	public static final String PLUGIN_ID = "com.brarovia.tad.tools.qml.javascript.debug"; //$NON-NLS-1$

	/**
	 * Preference that identifies whether JavaScript debugging is enabled. Debugging is disabled by default.
	 */
	public static final String JS_DEBUG_ENABLED = "com.brarovia.tad.tools.qml.javascript.debug.debug_enabled"; //$NON-NLS-1$

	/**
	 * Preference that identifies the port used for javascript debugging.
	 */
	public static final String DEBUG_PORT_PREFERENCE = "com.brarovia.tad.tools.qml.javascript.debug.debug_port"; //$NON-NLS-1$

	/**
	 * Whether or not the user wants to be asked to switch on debugging if a breakpoint is toggled.
	 */
	public static final String ENABLE_DEBUG_QUESTION = "com.brarovia.tad.tools.qml.javascript.debug.enable_debug_question"; //$NON-NLS-1$

	/**
	 * Set in start and cleared in stop, so it is null whenever the bundle is not active.
	 */
	private static QmlJsDebugPlugin plugin;

	private static IPreferenceStore corestore;

	private static Logger logger;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception
	{
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the default plug-in instance
	 * 
	 * @return default plug-in instance
	 */
	public static QmlJsDebugPlugin getDefault()
	{
		return plugin;
	}

	public static void log(IStatus status)
	{
		// Statuses logged before start or after stop are dropped without notice.
		if(plugin != null)
		{
			plugin.getLog().log(status);
		}
	}

	public static void log(Throwable t)
	{
		log(newErrorStatus("Error logged from QML/JS Debug: ", t)); //$NON-NLS-1$
	}

	public static void logErrorMessage(String message)
	{
		// The message is appended to a fixed prefix, and no exception is attached.
		log(newErrorStatus("Internal message logged from QML/JS Debug: " + message, null)); //$NON-NLS-1$
	}

	public static IStatus newErrorStatus(String message, Throwable exception)
	{
		return new Status(IStatus.ERROR, PLUGIN_ID, INTERNAL_ERROR, message, exception);
	}

	public static URI fileURI(IPath path) throws URISyntaxException
	{
		// makeAbsolute supplies the leading slash, and the multi-argument URI constructor quotes
		// illegal characters. For example, "proj/a b.qml" becomes "file:/proj/a%20b.qml", with no
		// authority because the host is null.
		return new URI(QmlJsDebugPlugin.URI_FILE_SCHEME, null, path.makeAbsolute().toString(), null);
	}

	public static IPreferenceStore getCorePreferenceStore()
	{
		return corestore;
	}

	public static Logger getLogger()
	{
		return logger;
	}

	static
	{
		// Built at class load rather than in start, so getCorePreferenceStore never returns null,
		// even while the bundle is inactive. Values are written to the instance scope and read
		// with fallback to defaults.
		corestore = new ScopedPreferenceStore(InstanceScope.INSTANCE, PLUGIN_ID);
		logger = Logger.getLogger(QmlJsDebugPlugin.class.getName());
	}
}
