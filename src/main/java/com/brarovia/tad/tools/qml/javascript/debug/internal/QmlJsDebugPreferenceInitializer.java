/*
 * Sets default-scope values for the plugin's preferences: debug port "5768" stored as a string,
 * JavaScript debugging off, and the question about enabling debugging turned on. Values in
 * instance scope override these.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Class used to initialize default preference values.
 * 
 */
public class QmlJsDebugPreferenceInitializer extends AbstractPreferenceInitializer
{
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	@Override
	public void initializeDefaultPreferences()
	{
		IEclipsePreferences node = DefaultScope.INSTANCE.getNode(QmlJsDebugPlugin.PLUGIN_ID);
		
		if(node != null)
		{
			node.put(QmlJsDebugPlugin.DEBUG_PORT_PREFERENCE, "5768");
			
			node.putBoolean(QmlJsDebugPlugin.JS_DEBUG_ENABLED, false);

			node.putBoolean(QmlJsDebugPlugin.ENABLE_DEBUG_QUESTION, true);

			try
			{
				// A BackingStoreException is ignored, and the defaults put above stay in the
				// in-memory node.
				node.flush();
			}
			catch(BackingStoreException e)
			{
				// do nothing
			}
		}
	}
}
