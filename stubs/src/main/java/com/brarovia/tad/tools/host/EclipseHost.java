/*
 * Stand-in for the Eclipse IDE's launcher: boots Equinox in this JVM from the class path (Eclipse
 * bundles from Maven Central, the stand-ins bundle, the plug-in and, under test, its test fragment).
 * It runs outside OSGi; whatever calls the plug-in runs inside, loaded through a bundle.
 */
package com.brarovia.tad.tools.host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.wiring.FrameworkWiring;

public final class EclipseHost
{
	public static final String PLUGIN = "com.brarovia.tad.tools.qml.javascript.debug";
	public static final String STUBS = "com.brarovia.tad.tools.qml.javascript.debug.stubs";

	private static final String[] STARTED = { "org.apache.felix.scr", "org.apache.aries.spifly.dynamic.bundle",
			"org.eclipse.equinox.common", "org.eclipse.core.jobs", "org.eclipse.equinox.registry",
			"org.eclipse.equinox.preferences", "org.eclipse.core.contenttype", "org.eclipse.equinox.app",
			"org.eclipse.core.runtime", "org.eclipse.core.resources", "org.eclipse.core.filebuffers",
			"org.eclipse.debug.core", STUBS, PLUGIN };

	private static BundleContext context;

	private EclipseHost()
	{
	}

	/**
	 * The README's start command: boots the runtime, reports the plug-in's state and runs the example
	 * inside OSGi.
	 */
	public static void main(String[] args) throws Exception
	{
		Bundle plugin = bundle(boot(), PLUGIN);
		System.out.println(plugin.getSymbolicName() + " " + plugin.getVersion() + (plugin.getState() == Bundle.ACTIVE ? " is ACTIVE" : " is not active"));
		try
		{
			bundle(boot(), STUBS).loadClass("com.brarovia.tad.tools.host.Example").getMethod("main", String[].class).invoke(null, (Object) args);
		}
		catch(InvocationTargetException e)
		{
			e.getCause().printStackTrace();
			System.exit(1);
		}
		System.exit(0);
	}

	/**
	 * Boots the framework once per JVM, with a fresh instance and configuration area under target/.
	 */
	public static synchronized BundleContext boot() throws Exception
	{
		if(context != null)
		{
			return context;
		}
		File area = Files.createTempDirectory(new File("target").getAbsoluteFile().toPath(), "eclipse-").toFile();
		Map<String, String> props = new HashMap<String, String>();
		props.put("osgi.instance.area", new File(area, "workspace").toURI().toString());
		props.put("osgi.configuration.area", new File(area, "configuration").toURI().toString());
		props.put("osgi.clean", "true");
		props.put("osgi.noShutdown", "true");
		// With eclipse.ignoreApp set, no application runs after startup, unlike the IDE's
		// launcher, which runs its workbench application.
		props.put("eclipse.ignoreApp", "true");
		props.put("osgi.parentClassloader", "app");
		props.put("org.osgi.framework.bootdelegation", "org.junit.*,org.hamcrest.*");
		EclipseStarter.setInitialProperties(props);
		BundleContext ctx = EclipseStarter.startup(new String[0], null);

		String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		// Bundles are installed from the class path entries whose manifest names a
		// Bundle-SymbolicName, skipping the framework bundle itself. The IDE's launcher instead
		// installs the bundles listed in its own configuration.
		for(String entry : cp.split(File.pathSeparator))
		{
			File file = new File(entry).getAbsoluteFile();
			Manifest mf = manifest(file);
			String name = mf == null ? null : mf.getMainAttributes().getValue("Bundle-SymbolicName");
			if(name != null && !name.startsWith("org.eclipse.osgi;") && !name.equals("org.eclipse.osgi"))
			{
				ctx.installBundle("reference:" + file.toURI());
			}
			else if(file.getName().startsWith("batik-css-"))
			{
				ctx.installBundle("batik-css", batikCss(file));
			}
		}
		ctx.getBundle(0).adapt(FrameworkWiring.class).resolveBundles(null);
		// There is no workbench, which org.eclipse.debug.ui's activator needs; the plug-in only uses
		// its interfaces, so its lazy start is taken back before any class of it loads.
		bundle(ctx, "org.eclipse.debug.ui").stop();
		for(String name : STARTED)
		{
			// START_TRANSIENT starts each bundle without recording it for autostart, so only this
			// fixed list runs, and only in this process.
			bundle(ctx, name).start(Bundle.START_TRANSIENT);
		}
		context = ctx;
		return ctx;
	}

	/**
	 * The bundle of that symbolic name, or an IllegalStateException when none is installed.
	 */
	public static Bundle bundle(BundleContext ctx, String name)
	{
		for(Bundle b : ctx.getBundles())
		{
			if(name.equals(b.getSymbolicName()))
			{
				return b;
			}
		}
		throw new IllegalStateException("Bundle not installed: " + name);
	}

	private static Manifest manifest(File file) throws Exception
	{
		if(file.isDirectory())
		{
			File mf = new File(file, "META-INF/MANIFEST.MF");
			if(!mf.isFile())
			{
				return null;
			}
			try(InputStream in = new FileInputStream(mf))
			{
				return new Manifest(in);
			}
		}
		if(!file.getName().endsWith(".jar"))
		{
			return null;
		}
		try(JarFile jar = new JarFile(file))
		{
			return jar.getManifest();
		}
	}

	/**
	 * batik-css has no OSGi manifest, but org.eclipse.e4.ui.css.core requires it as a bundle: this
	 * copies it with a generated one.
	 */
	private static InputStream batikCss(File file) throws Exception
	{
		Manifest mf = new Manifest();
		Attributes a = mf.getMainAttributes();
		a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		a.putValue("Bundle-ManifestVersion", "2");
		a.putValue("Bundle-SymbolicName", "org.apache.batik.css");
		a.putValue("Bundle-Version", "1.19.0");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TreeSet<String> packages = new TreeSet<String>();
		List<JarEntry> entries = new ArrayList<JarEntry>();
		try(JarFile jar = new JarFile(file))
		{
			jar.stream().filter(e -> !e.isDirectory() && !e.getName().startsWith("META-INF/")).forEach(entries::add);
			for(JarEntry e : entries)
			{
				int slash = e.getName().lastIndexOf('/');
				if(e.getName().endsWith(".class") && slash > 0)
				{
					packages.add(e.getName().substring(0, slash).replace('/', '.'));
				}
			}
			a.putValue("Export-Package", String.join(",", packages));
			try(JarOutputStream jout = new JarOutputStream(out, mf))
			{
				for(JarEntry e : entries)
				{
					jout.putNextEntry(new JarEntry(e.getName()));
					try(InputStream in = jar.getInputStream(e))
					{
						in.transferTo(jout);
					}
					jout.closeEntry();
				}
			}
		}
		return new java.io.ByteArrayInputStream(out.toByteArray());
	}
}
