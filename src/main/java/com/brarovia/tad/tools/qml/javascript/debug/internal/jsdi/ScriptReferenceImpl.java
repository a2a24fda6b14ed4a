package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi;

import com.brarovia.tad.tools.qml.javascript.debug.internal.QmlJsDebugPlugin;
import com.brarovia.tad.tools.wst.jsdt.core.IFunction;
import com.brarovia.tad.tools.wst.jsdt.core.IJavaScriptElement;
import com.brarovia.tad.tools.wst.jsdt.core.IJavaScriptProject;
import com.brarovia.tad.tools.wst.jsdt.core.IJavaScriptUnit;
import com.brarovia.tad.tools.wst.jsdt.core.JavaScriptModelException;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.Location;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.ScriptReference;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;

/**
 * ScriptReference implementation. The core part regarding finding
 * location information in a script is handled in this class. This
 * class utilizes the JavaScript model in order to find resources
 * as well as locations.
 */
public class ScriptReferenceImpl extends MirrorImpl implements ScriptReference {

    /**
     * Stays null if the element's resource could not be read, and sourceURI() then returns null.
     */
    private URI sourceuri = null;
    private String source;
    private int sourceLineRange;
    private final List<Location> lineLocations = new ArrayList<Location>();
    private final List<Location> functionLocations = new ArrayList<Location>();
    private final IJavaScriptProject project;

    /*
     * The constructor for the script reference implementation. This is
     * where the source, the number of lines and the function locations
     * of the given element are read.
     */
    public ScriptReferenceImpl(VirtualMachineImpl vm, IJavaScriptElement element) {
        super(vm);
        project = element.getJavaScriptProject();
        try {
            IResource resource = element.getCorrespondingResource();
            if (resource == null) {
                return;
            }
            sourceuri = resource.getLocationURI();
            /*
             * A text file buffer is used to obtain the document, which is
             * required to read the source and the number of lines.
             */
            ITextFileBufferManager bufferManager = FileBuffers.getTextFileBufferManager();
            ITextFileBuffer buffer = null;
            LocationKind kind = LocationKind.IFILE;
            try {
                // The buffer exists only while connected, so connect must come before
                // getTextFileBuffer and be matched by a disconnect with the same path and kind.
                bufferManager.connect(resource.getFullPath(), kind, null);
                buffer = bufferManager.getTextFileBuffer(resource.getFullPath(), kind);
                IDocument document = buffer.getDocument();
                source = document.get();
                // Stays 0 if the document could not be read, so lineLocation then accepts only
                // line numbers up to 1.
                sourceLineRange = document.getNumberOfLines();
                // Released before the functions are read, so a failure there keeps no connection.
                bufferManager.disconnect(resource.getFullPath(), kind, null);
                // The element must be a script unit; other element kinds throw ClassCastException,
                // which is not caught here.
                IJavaScriptUnit unit = (IJavaScriptUnit) element;
                IFunction[] functions = unit.getFunctions();
                for (IFunction iFunction : functions) {
                    // Function locations carry line 0 and are found only by name.
                    Location location = new LocationImpl(vm, iFunction.getElementName(), 0, this);
                    functionLocations.add(location);
                }
            } catch (CoreException ce) {
                QmlJsDebugPlugin.getLogger().log(Level.WARNING, "Problem obtaining document for element inspection", ce);
            }
        } catch (JavaScriptModelException e) {
            QmlJsDebugPlugin.getLogger().log(Level.WARNING, "Failiure to inspect JS model", e);
        }
    }

    public List<Location> allFunctionLocations() {
        // Read-only view; changes to the backing list still show through it.
        return Collections.unmodifiableList(functionLocations);
    }

    public List<Location> allLineLocations() {
        return Collections.unmodifiableList(lineLocations);
    }

    public Location functionLocation(String functionName) {
        // The first match wins when names repeat; null is returned when no function has the name.
        for (Location l : functionLocations) {
            if (l.functionName().equals(functionName)) {
                return l;
            }
        }
        return null;
    }

    /*
     * A location is created for any line number up to one past the
     * number of lines in the source.
     */
    @Override
    public Location lineLocation(int lineNumber) {
        // With 10 lines, 11 is accepted (11 - 1 = 10) and 12 gives null; zero and negative numbers
        // are accepted too.
        if ((lineNumber - 1) <= sourceLineRange) {
            Location location = new LocationImpl(vm, null, lineNumber, this);
            return location;
        }
        return null;
    }

    public String source() {
        return source;
    }

    @Override
    public synchronized URI sourceURI() {
        return sourceuri;
    }

    public IJavaScriptProject getProject() {
        return project;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("ScriptReferenceImpl: ");
        buf.append("[sourceuri - ").append(sourceURI()).append("]\n");
        buf.append("Line locations: \n");
        // Copied before sorting because the returned view cannot be modified.
        List<Location> lines = new ArrayList<Location>(allLineLocations());
        Collections.sort(lines, LocationImpl.getLocationComparator());
        for (Iterator<Location> i = lines.iterator(); i.hasNext();) {
            Location loc = i.next();
            buf.append("\t").append(loc.toString()).append("\n");
        }
        buf.append("Function locations: \n");
        lines = new ArrayList<Location>(allFunctionLocations());
        Collections.sort(lines, LocationImpl.getLocationComparator());
        for (Iterator<Location> i = lines.iterator(); i.hasNext();) {
            Location loc = i.next();
            buf.append("\t").append(loc.toString()).append("\n");
        }
        buf.append("\n");
        return buf.toString();
    }
}
