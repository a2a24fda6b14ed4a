/*
 * Registers itself as a change listener on the plugin's instance-scope preference node in start
 * and removes itself in stop, so both calls should be made on the same instance. If the node
 * cannot be obtained, an error is logged instead of thrown. preferenceChange ignores every event.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

/**
 * Class responsible for watching for changes in the QML/JS core preference store
 * 
 */
public class QmlJsPreferencesManager implements IEclipsePreferences.IPreferenceChangeListener
{
	/**
	 * Starts listening to changes
	 */
	public void start()
	{
		// Instance scope holds the user's own values, not the defaults set by the initializer.
		IEclipsePreferences coreNode = InstanceScope.INSTANCE.getNode(QmlJsDebugPlugin.PLUGIN_ID);
		if(coreNode != null)
		{
			coreNode.addPreferenceChangeListener(this);
		}
		else
		{
			QmlJsDebugPlugin.logErrorMessage("The QML/JS core preference node could not loaded");
		}
	}

	/**
	 * Stops listening to changes
	 */
	public void stop()
	{
		IEclipsePreferences coreNode = InstanceScope.INSTANCE.getNode(QmlJsDebugPlugin.PLUGIN_ID);
		if(coreNode != null)
		{
			// Removal matches by listener identity, so only the object that called start is
			// detached here.
			coreNode.removePreferenceChangeListener(this);
		}
		else
		{
			QmlJsDebugPlugin.logErrorMessage("The QML/JS core preference node could not loaded");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.preferences.IEclipsePreferences.IPreferenceChangeListener#preferenceChange(org.eclipse.core.runtime.preferences.
	 * IEclipsePreferences.PreferenceChangeEvent)
	 */
	@Override
	public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event)
	{
	}
}
