// Stand-in for the QML IDE's document provider: text file buffers of .qml files, and a minimal model
// parsed from their text (the root object declaration and its "id").
package com.brarovia.tad.tools.qml.core.internal;

import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.brarovia.tad.tools.qml.core.IQMLDocumentProvider;
import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.model.IModel;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ISynchronizable;

public class QMLDocumentProvider implements IQMLDocumentProvider {

	private static final Pattern ID = Pattern.compile("(?:^|[\\s;{])id\\s*:\\s*([A-Za-z_$][\\w$]*)"); //$NON-NLS-1$

	@Override
	public void connect(IFile file) throws CoreException {
		FileBuffers.getTextFileBufferManager().connect(file.getFullPath(), LocationKind.IFILE, null);
	}

	@Override
	public void disconnect(IFile file) {
		try {
			FileBuffers.getTextFileBufferManager().disconnect(file.getFullPath(), LocationKind.IFILE, null);
		} catch (CoreException e) {
			QMLLogger.error(e);
		}
	}

	@Override
	public IQMLModelContext getQMLModelContext(IFile file) {
		ITextFileBuffer buffer = FileBuffers.getTextFileBufferManager().getTextFileBuffer(file.getFullPath(), LocationKind.IFILE);
		if (buffer == null) {
			return null;
		}
		final IDocument document = buffer.getDocument();
		return new IQMLModelContext() {

			@Override
			public IModel getModel() {
				final String id = rootId(document.get());
				return () -> () -> id;
			}

			@Override
			public <T> T readInSyncAccess(Callable<T> reader) throws CoreException {
				Object lock = document instanceof ISynchronizable && ((ISynchronizable) document).getLockObject() != null
						? ((ISynchronizable) document).getLockObject() : document;
				synchronized (lock) {
					try {
						return reader.call();
					} catch (RuntimeException e) {
						throw e;
					} catch (Exception e) {
						throw new CoreException(Status.error("Reading the QML model failed", e)); //$NON-NLS-1$
					}
				}
			}
		};
	}

	/** The id given directly inside the first top-level { ... }, comments and strings left out. */
	static String rootId(String text) {
		StringBuilder level1 = new StringBuilder();
		int depth = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '/' && text.startsWith("//", i)) { //$NON-NLS-1$
				int end = text.indexOf('\n', i);
				i = end < 0 ? text.length() : end - 1;
				c = ' ';
			} else if (c == '/' && text.startsWith("/*", i)) { //$NON-NLS-1$
				int end = text.indexOf("*/", i + 2); //$NON-NLS-1$
				i = end < 0 ? text.length() : end + 1;
				c = ' ';
			} else if (c == '"' || c == '\'') {
				int j = i + 1;
				while (j < text.length() && text.charAt(j) != c) {
					j += text.charAt(j) == '\\' ? 2 : 1;
				}
				i = j;
				c = ' ';
			} else if (c == '{') {
				if (++depth == 1) {
					level1.append(c);
					continue;
				}
			} else if (c == '}') {
				if (--depth == 0) {
					break;
				}
			}
			if (depth == 1) {
				level1.append(c == '\n' ? ';' : c);
			}
		}
		Matcher m = ID.matcher(level1);
		return m.find() ? m.group(1) : null;
	}
}
