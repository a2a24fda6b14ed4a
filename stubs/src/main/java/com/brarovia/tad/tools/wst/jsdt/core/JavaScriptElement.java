// Stand-in for the JSDT JavaScript model's elements: a project's folders (PACKAGE_FRAGMENT), .js
// units and the functions a unit declares ("function f(", "f = function", "f: function").
package com.brarovia.tad.tools.wst.jsdt.core;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Status;

class JavaScriptElement implements IJavaScriptElement, IParent {
	/**
	 * Functions are found by this regular expression over the raw file text, so names inside
	 * comments or strings match too; JSDT instead builds a unit's functions by parsing its source.
	 */
	private static final Pattern FUNCTION = Pattern.compile(
			"\\bfunction\\s+([\\w$]+)\\s*\\(|([\\w$]+)\\s*[:=]\\s*function\\b"); //$NON-NLS-1$

	private final int type;
	private final String name;
	private final IResource resource;
	private final JavaScriptElement parent;

	JavaScriptElement(int type, String name, IResource resource, JavaScriptElement parent) {
		this.type = type;
		this.name = name;
		this.resource = resource;
		this.parent = parent;
	}

	public int getElementType() {
		return type;
	}

	public String getElementName() {
		return name;
	}

	public IJavaScriptProject getJavaScriptProject() {
		return parent == null ? (IJavaScriptProject) this : parent.getJavaScriptProject();
	}

	public IResource getResource() {
		return resource;
	}

	public IResource getCorrespondingResource() throws JavaScriptModelException {
		return type == METHOD ? null : resource;
	}

	public IPath getPath() {
		return resource.getFullPath();
	}

	public IJavaScriptElement[] getChildren() throws JavaScriptModelException {
		List<IJavaScriptElement> children = new ArrayList<IJavaScriptElement>();
		try {
			// The folders and .js files of the container are the direct children here, read from
			// the workspace on each call; a JSDT project instead gives its package fragment roots
			// as children.
			for (IResource member : ((IContainer) resource).members()) {
				if (member.getType() == IResource.FOLDER) {
					children.add(new JavaScriptElement(PACKAGE_FRAGMENT, member.getName(), member, this));
				} else if (member.getType() == IResource.FILE && "js".equalsIgnoreCase(member.getFileExtension())) { //$NON-NLS-1$
					children.add(new Unit((IFile) member, this));
				}
			}
		} catch (CoreException e) {
			throw new JavaScriptModelException(e);
		}
		return children.toArray(new IJavaScriptElement[children.size()]);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof JavaScriptElement && ((JavaScriptElement) o).type == type
				&& ((JavaScriptElement) o).name.equals(name) && ((JavaScriptElement) o).resource.equals(resource);
	}

	@Override
	public int hashCode() {
		return resource.hashCode() + name.hashCode();
	}

	static class Project extends JavaScriptElement implements IJavaScriptProject {
		Project(IProject project) {
			super(JAVASCRIPT_PROJECT, project.getName(), project, null);
		}
	}

	static class Unit extends JavaScriptElement implements IJavaScriptUnit {
		Unit(IFile file, JavaScriptElement parent) {
			super(JAVASCRIPT_UNIT, file.getName(), file, parent);
		}

		@Override
		public IJavaScriptElement[] getChildren() throws JavaScriptModelException {
			return getFunctions();
		}

		public IFunction[] getFunctions() throws JavaScriptModelException {
			IFile file = (IFile) getResource();
			String text;
			try (InputStream in = file.getContents(true)) {
				text = new String(in.readAllBytes(), Charset.forName(file.getCharset()));
			} catch (CoreException e) {
				throw new JavaScriptModelException(e);
			} catch (IOException e) {
				throw new JavaScriptModelException(new CoreException(Status.error(e.getMessage(), e)));
			}
			List<IFunction> functions = new ArrayList<IFunction>();
			Matcher m = FUNCTION.matcher(text);
			while (m.find()) {
				functions.add(new Function(m.group(1) != null ? m.group(1) : m.group(2), file, this));
			}
			return functions.toArray(new IFunction[functions.size()]);
		}
	}

	static class Function extends JavaScriptElement implements IFunction {
		Function(String name, IFile file, JavaScriptElement unit) {
			super(METHOD, name, file, unit);
		}

		@Override
		public IJavaScriptElement[] getChildren() {
			return new IJavaScriptElement[0];
		}
	}
}
