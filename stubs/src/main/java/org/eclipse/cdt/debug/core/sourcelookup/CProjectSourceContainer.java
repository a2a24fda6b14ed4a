// Stand-in for CDT's CProjectSourceContainer: source elements are the project's files whose
// project-relative path ends with the name looked up.
package org.eclipse.cdt.debug.core.sourcelookup;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.sourcelookup.ISourceContainerType;
import org.eclipse.debug.core.sourcelookup.containers.AbstractSourceContainer;

public class CProjectSourceContainer extends AbstractSourceContainer {

	public static final String TYPE_ID = "org.eclipse.cdt.debug.core.containerType.project"; //$NON-NLS-1$

	private final IProject project;
	/**
	 * Only stored and written to the memento: the search below never looks into referenced
	 * projects, unlike CDT's container, which also searches them when this is set.
	 */
	private final boolean referencedProjects;

	public CProjectSourceContainer(IProject project, boolean referencedProjects) {
		this.project = project;
		this.referencedProjects = referencedProjects;
	}

	public IProject getProject() {
		return project;
	}

	boolean searchReferencedProjects() {
		return referencedProjects;
	}

	@Override
	public Object[] findSourceElements(String name) throws CoreException {
		final IPath wanted = IPath.fromPortableString(name).makeRelative();
		final List<IFile> found = new ArrayList<IFile>();
		if (project.isAccessible()) {
			project.accept(resource -> {
				if (resource.getType() == IResource.FILE && (found.isEmpty() || isFindDuplicates())) {
					IPath path = resource.getProjectRelativePath();
					int extra = path.segmentCount() - wanted.segmentCount();
					if (extra >= 0 && path.removeFirstSegments(extra).equals(wanted)) {
						found.add((IFile) resource);
					}
				}
				return true;
			});
		}
		return found.toArray();
	}

	@Override
	public String getName() {
		return project.getName();
	}

	@Override
	public ISourceContainerType getType() {
		return DebugPlugin.getDefault().getLaunchManager().getSourceContainerType(TYPE_ID);
	}
}
