// Stand-in for the QML IDE's UI Adaptability entry point: a project's asset resolver, and the selectors
// that fit a device (its screen resolution, from the device info "screen_width" and "screen_height").
package com.brarovia.tad.tools.qml.core.uia;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;

public final class UIAdaptability {

	public static final String SCREEN_WIDTH = "screen_width"; //$NON-NLS-1$
	public static final String SCREEN_HEIGHT = "screen_height"; //$NON-NLS-1$

	private UIAdaptability() {
	}

	public static AssetResolver get(IProject project) throws CoreException {
		if (!project.isOpen()) {
			throw new CoreException(Status.error("Project is not open: " + project.getName())); //$NON-NLS-1$
		}
		return new AssetResolver(project);
	}

	public static List<Selector> findSelectorsFromDeviceInfo(Map<String, String> deviceInfo) {
		List<Selector> selectors = new ArrayList<Selector>();
		String width = deviceInfo.get(SCREEN_WIDTH);
		String height = deviceInfo.get(SCREEN_HEIGHT);
		if (width != null && height != null) {
			selectors.add(new Selector(width.trim() + "x" + height.trim())); //$NON-NLS-1$
		}
		return selectors;
	}
}
