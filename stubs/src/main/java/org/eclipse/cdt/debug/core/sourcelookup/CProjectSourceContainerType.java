// Stand-in for CDT's project source container type (id org.eclipse.cdt.debug.core.containerType.project):
// reads and writes the memento <project name="..." referencedProjects="..."/>.
package org.eclipse.cdt.debug.core.sourcelookup;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.AbstractSourceContainerTypeDelegate;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CProjectSourceContainerType extends AbstractSourceContainerTypeDelegate {

	@Override
	public ISourceContainer createSourceContainer(String memento) throws CoreException {
		Element element = parseDocument(memento);
		if (!"project".equals(element.getNodeName()) || element.getAttribute("name").isEmpty()) { //$NON-NLS-1$ //$NON-NLS-2$
			abort("Invalid project source container memento", null); //$NON-NLS-1$
		}
		return new CProjectSourceContainer(ResourcesPlugin.getWorkspace().getRoot().getProject(element.getAttribute("name")), //$NON-NLS-1$
				Boolean.parseBoolean(element.getAttribute("referencedProjects"))); //$NON-NLS-1$
	}

	@Override
	public String getMemento(ISourceContainer container) throws CoreException {
		CProjectSourceContainer projectContainer = (CProjectSourceContainer) container;
		Document document = newDocument();
		Element element = document.createElement("project"); //$NON-NLS-1$
		element.setAttribute("name", projectContainer.getProject().getName()); //$NON-NLS-1$
		element.setAttribute("referencedProjects", Boolean.toString(projectContainer.searchReferencedProjects())); //$NON-NLS-1$
		document.appendChild(element);
		return serializeDocument(document);
	}
}
