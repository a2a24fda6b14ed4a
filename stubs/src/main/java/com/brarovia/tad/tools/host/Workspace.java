/*
 * Stand-in for the IDE's project import: copies an app folder into the workspace as a project with
 * the JavaScript nature, as the IDE's QML app projects have. Runs inside OSGi.
 */
package com.brarovia.tad.tools.host;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

public final class Workspace
{
	private Workspace()
	{
	}

	/**
	 * The open project of that name, made from a copy of the folder when it does not exist yet.
	 */
	public static IProject importProject(String name, File folder) throws CoreException, IOException
	{
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject project = workspace.getRoot().getProject(name);
		if(!project.exists())
		{
			Path from = folder.toPath();
			Path to = workspace.getRoot().getLocation().append(name).toFile().toPath();
			try(Stream<Path> files = Files.walk(from))
			{
				for(Path f : (Iterable<Path>) files::iterator)
				{
					Path target = to.resolve(from.relativize(f).toString());
					if(Files.isDirectory(f))
					{
						Files.createDirectories(target);
					}
					else
					{
						Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
			IProjectDescription description = workspace.newProjectDescription(name);
			description.setNatureIds(new String[] { "com.brarovia.tad.tools.wst.jsdt.core.jsNature" });
			project.create(description, null);
		}
		project.open(null);
		project.refreshLocal(IProject.DEPTH_INFINITE, null);
		return project;
	}
}
