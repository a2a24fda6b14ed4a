// Stand-in for the QML IDE's UI Adaptability asset resolver of one project: maps "asset:" URIs to the
// files under assets/<selector>/... (first selector that has the file) or else assets/..., and back.
package com.brarovia.tad.tools.qml.core.uia;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

public class AssetResolver {

	public static final String SCHEME = "asset"; //$NON-NLS-1$

	private final IFolder assets;

	AssetResolver(IProject project) {
		this.assets = project.getFolder("assets"); //$NON-NLS-1$
	}

	/** The file an asset URI stands for with these selectors (may be null), or null. */
	public IFile getFile(URI uri, Selector[] selectors) {
		if (uri == null || !SCHEME.equals(uri.getScheme()) || uri.getPath() == null) {
			return null;
		}
		// asset://a/b.qml names the same asset as asset:///a/b.qml
		IPath path = IPath.fromPortableString((uri.getAuthority() == null ? "" : uri.getAuthority()) + uri.getPath()).makeRelative(); //$NON-NLS-1$
		if (path.isEmpty()) {
			return null;
		}
		if (selectors != null) {
			for (Selector selector : selectors) {
				IFile file = assets.getFolder(selector.getName()).getFile(path);
				if (file.exists()) {
					return file;
				}
			}
		}
		IFile file = assets.getFile(path);
		return file.exists() ? file : null;
	}

	/** The asset URI (asset:///path) of a file under assets/ or assets/<selector>/, else null. */
	public URI getAssetURI(IFile file) {
		IPath path = file.getFullPath();
		if (!assets.getFullPath().isPrefixOf(path)) {
			return null;
		}
		path = path.removeFirstSegments(assets.getFullPath().segmentCount());
		if (path.segmentCount() > 1 && Selector.NAME.matcher(path.segment(0)).matches()) {
			path = path.removeFirstSegments(1);
		}
		try {
			return new URI(SCHEME, "", path.makeAbsolute().toString(), null); //$NON-NLS-1$
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
