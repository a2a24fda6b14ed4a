/*
 * Answers adapter lookups for the breakpoint toggle target with one shared QmlBreakpointAdapter.
 * The ruler action fetches that same instance through the static getter, so both paths share one
 * adapter and any state it holds.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.adapters;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;

/**
 * Adapts QML editors to the breakpoint toggle target. One adapter serves every editor.
 */
public class QmlScriptAdapterFactory implements IAdapterFactory
{
	private static final QmlBreakpointAdapter TOGGLE_ADAPTER = new QmlBreakpointAdapter();

	public static QmlBreakpointAdapter getToggleBreakpointAdapter()
	{
		return TOGGLE_ADAPTER;
	}

	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType)
	{
		// Any other adapter type gets null, which matches the single type that getAdapterList
		// declares.
		if(adapterType == IToggleBreakpointsTarget.class)
		{
			return adapterType.cast(TOGGLE_ADAPTER);
		}
		return null;
	}

	@Override
	public Class<?>[] getAdapterList()
	{
		return new Class<?>[] { IToggleBreakpointsTarget.class };
	}
}
