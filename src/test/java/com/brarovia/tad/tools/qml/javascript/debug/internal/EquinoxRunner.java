/*
 * JUnit runner that swaps the test class for the copy loaded through the plug-in bundle, then lets
 * a standard JUnit 4 runner describe and run that copy.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal;

import com.brarovia.tad.tools.host.EclipseHost;

import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;

/**
 * Boots Equinox once per JVM and runs the same-named test class loaded through the plug-in bundle
 * (the tests are a fragment of it), so the test code runs inside OSGi.
 */
public class EquinoxRunner extends Runner
{
	private final Runner delegate;

	public EquinoxRunner(Class<?> testClass) throws Exception
	{
		// Looking the name up again through the bundle gives a Class distinct from testClass,
		// whose dependencies resolve through OSGi.
		Class<?> inside = EclipseHost.bundle(EclipseHost.boot(), EclipseHost.PLUGIN).loadClass(testClass.getName());
		delegate = new BlockJUnit4ClassRunner(inside);
	}

	@Override
	public Description getDescription()
	{
		return delegate.getDescription();
	}

	@Override
	public void run(RunNotifier notifier)
	{
		delegate.run(notifier);
	}
}
