/*
 * Checks inside Equinox that the plug-in bundle is active, that its preference defaults read the
 * same through the platform service and the core store, and that an instance-scope value overrides
 * the default in both.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

@RunWith(EquinoxRunner.class)
public class QmlJsDebugPluginTest
{
	@Test
	public void startsAndReadsPreferenceDefaults() throws Exception
	{
		assertEquals(Bundle.ACTIVE, FrameworkUtil.getBundle(QmlJsDebugPlugin.class).getState());
		assertNotNull(QmlJsDebugPlugin.getDefault());

		String id = QmlJsDebugPlugin.PLUGIN_ID;
		// With no instance value set, both lookups must return the default 5768; debugging starts
		// off and the enable question starts on.
		assertEquals("5768", Platform.getPreferencesService().getString(id, QmlJsDebugPlugin.DEBUG_PORT_PREFERENCE, null, null));
		assertEquals("5768", QmlJsDebugPlugin.getCorePreferenceStore().getString(QmlJsDebugPlugin.DEBUG_PORT_PREFERENCE));
		assertFalse(QmlJsDebugPlugin.getCorePreferenceStore().getBoolean(QmlJsDebugPlugin.JS_DEBUG_ENABLED));
		assertTrue(QmlJsDebugPlugin.getCorePreferenceStore().getBoolean(QmlJsDebugPlugin.ENABLE_DEBUG_QUESTION));

		// The instance scope overrides the default, so both views must now read 6000; the finally
		// block removes the value so later tests see the default again.
		InstanceScope.INSTANCE.getNode(id).put(QmlJsDebugPlugin.DEBUG_PORT_PREFERENCE, "6000");
		try
		{
			assertEquals("6000", Platform.getPreferencesService().getString(id, QmlJsDebugPlugin.DEBUG_PORT_PREFERENCE, null, null));
			assertEquals("6000", QmlJsDebugPlugin.getCorePreferenceStore().getString(QmlJsDebugPlugin.DEBUG_PORT_PREFERENCE));
		}
		finally
		{
			InstanceScope.INSTANCE.getNode(id).remove(QmlJsDebugPlugin.DEBUG_PORT_PREFERENCE);
		}
	}
}
