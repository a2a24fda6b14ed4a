/*
 * Mirrors a QML/JavaScript runtime as a JSDI virtual machine and talks to it through a
 * DebugSession of declarative requests, responses and events. Script references come from open
 * JavaScript-nature projects in the source locator's CDT project containers. Remote script URLs
 * are mapped back to workspace files through an AssetResolver and its selectors. A background job
 * pushes all enabled breakpoints to the target as one list and resets per-line hit counters, which
 * hit reports then increment. A second job pings the target and disconnects once a target that has
 * already answered stops answering, except while DSF events say CDT has the process suspended.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi;

import com.brarovia.tad.tools.qml.core.uia.AssetResolver;
import com.brarovia.tad.tools.qml.core.uia.Selector;
import com.brarovia.tad.tools.qml.declarative.transport.DeclarativeEvent;
import com.brarovia.tad.tools.qml.declarative.transport.DeclarativeRequest;
import com.brarovia.tad.tools.qml.declarative.transport.DeclarativeResponse;
import com.brarovia.tad.tools.qml.declarative.types.JQAsciiString;
import com.brarovia.tad.tools.qml.declarative.types.JQUInt32;
import com.brarovia.tad.tools.qml.javascript.debug.internal.QmlJsDebugPlugin;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQBreakpoint;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQBreakpoints;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQCommands;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQPing;
import com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.event.EventQueueImpl;
import com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.request.EventRequestManagerImpl;
import com.brarovia.tad.tools.wst.jsdt.core.IJavaScriptElement;
import com.brarovia.tad.tools.wst.jsdt.core.IJavaScriptProject;
import com.brarovia.tad.tools.wst.jsdt.core.IParent;
import com.brarovia.tad.tools.wst.jsdt.core.JavaScriptCore;
import com.brarovia.tad.tools.wst.jsdt.core.JavaScriptModelException;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.BooleanValue;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.Location;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.NullValue;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.NumberValue;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.ScriptReference;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.StringValue;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.ThreadReference;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.UndefinedValue;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.VirtualMachine;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.event.EventQueue;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.request.BreakpointRequest;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.request.EventRequestManager;
import com.brarovia.tad.tools.wst.jsdt.debug.transport.DebugSession;
import com.brarovia.tad.tools.wst.jsdt.debug.transport.exception.DisconnectedException;
import com.brarovia.tad.tools.wst.jsdt.debug.transport.exception.TimeoutException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;
import java.util.logging.Level;

import org.eclipse.cdt.debug.core.sourcelookup.CProjectSourceContainer;
import org.eclipse.cdt.dsf.concurrent.DsfRunnable;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.service.DsfServiceEventHandler;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;

/**
 * Every mirror built here receives this instance as its owning VM, and the superclass gets a
 * single-space name.
 */
public class VirtualMachineImpl extends MirrorImpl implements VirtualMachine
{

    private static final String             NAME            = " ";
    /**
     * Undefined and null mirrors are created once per VM, so mirrorOfUndefined and mirrorOfNull
     * return the same instance on every call.
     */
    public final UndefinedValueImpl         undefinedValue  = new UndefinedValueImpl(this);
    public final NullValueImpl              nullValue       = new NullValueImpl(this);
    /**
     * Null until the first allScripts call fills it; nothing in this class reloads it afterwards.
     */
    private Set<ScriptReference>            scripts;

    private final DebugSession              session;
    private EventRequestManagerImpl         eventRequestManager = new EventRequestManagerImpl(this);
    /**
     * This initializer reads eventRequestManager, so the field must stay declared after it,
     * because field initializers run in textual order.
     */
    private final EventQueue                eventQueue      = new EventQueueImpl(this, eventRequestManager);
    /**
     * Maps each line breakpoint (script URI plus line) to its hit count. Every access synchronizes
     * on the map itself, because the breakpoint job rewrites it while hit reports update and read
     * it from other threads.
     */
    private final HashMap<BkptKey, Integer> countedBkpts    = new HashMap<BkptKey, Integer>();

    private ThreadReference                 thread;

    /**
     * Set by dispose before the session is closed; disconnectVM checks it so that only its first
     * call disposes.
     */
    private boolean                         disconnected    = false;
    private String                          name            = null;
    private String                          version         = null;
    /**
     * Monitor for the lazy initialization in name and version.
     */
    Object                                  lock            = new Object();

    /**
     * Read by loadAllScripts without a null check, so allScripts and findScript need a source
     * locator in the argument map.
     */
    private AbstractSourceLookupDirector    sourceDirector  = null;
    private final BreakpointUpdater         bkpUpdater;
    private final KeepAliveCheck            keepAliveCheck;
    private final DsfSession                dsfSession;
    /**
     * Volatile because DSF event handlers write it while the keep-alive job reads it on a job
     * thread.
     */
    private volatile boolean                cdtSuspended    = false;
    /**
     * When null, findScript always returns null and breakpoints are sent with their raw source
     * URIs.
     */
    private final AssetResolver             resolver;
    private final Selector[]                selectors;
    private final String                    ASSET_FOLDER = "/assets";

    /**
     * Session objects come from the argument map under fixed keys. A missing key leaves its field
     * null, and a value of another type fails its cast.
     */
    public VirtualMachineImpl(Map arguments)
    {
        super(NAME );
        this.session = (DebugSession) arguments.get("declarative_session");

        this.dsfSession = (DsfSession) arguments.get("PROP_DSF_SESSION");
        thread = createThreadReference();
        sourceDirector = (AbstractSourceLookupDirector) arguments.get("PROP_SOURCE_LOCATOR");
        this.bkpUpdater = new BreakpointUpdater("Breakpoint Updater");
        this.resolver = (AssetResolver) arguments.get("uia_resolver");
        this.selectors = (Selector[]) arguments.get("uia_selectors");

        // The first breakpoint push only gets scheduled here; it runs 50 ms later on a job thread.
        submitBreakpoints();

        try
        {

            // Listener registration runs on the DSF executor. If that executor has shut down,
            // execute throws RejectedExecutionException and the VM never sees CDT suspend or
            // resume events, so cdtSuspended stays false.
            if (this.dsfSession != null)
            {
                this.dsfSession.getExecutor().execute(new DsfRunnable()
                {
                    public void run()
                    {
                        VirtualMachineImpl.this.dsfSession.addServiceEventListener(
                                VirtualMachineImpl.this, null);
                    }
                });
            }
        }
        catch (RejectedExecutionException e)
        {
            // DebugSession is shut down
        }

        // The job schedules itself in its constructor, so the first ping goes out 15000 ms after
        // construction.
        this.keepAliveCheck = new KeepAliveCheck("Keep alive check");

    }

    @Override
    public boolean supportsSuspendOnScriptLoads()
    {
        return false;
    }

    /**
     * Loads the script set once under the VM monitor and returns a new list on each call, so
     * callers can change the result without touching the cache.
     */
    synchronized public List<ScriptReference> allScripts()
    {
        if (scripts == null)
        {
            scripts = loadAllScripts();

        }

        return new ArrayList<ScriptReference>(scripts);
    }

    public ScriptReference findScript(JQAsciiString fileUrl)
    {

        // A null wire string means the target sent no URL, so there is nothing to look up.
        if (fileUrl.isNull())
            return null;

        List<ScriptReference> refs = allScripts();

        String remoteScriptPath = fileUrl.toString();

        IFile resolvedFile = null;
        URI uri = null;

        // First attempt resolves the remote path as a URI, unchanged. A malformed path is logged
        // and falls through to the asset fallback.
        if (resolver != null)
        {
            try
            {
                resolvedFile = resolver.getFile(new URI(remoteScriptPath), selectors);
            }
            catch (URISyntaxException e)
            {
                QmlJsDebugPlugin.getLogger().log(
                        Level.WARNING,"Failed to resolve asset through UI Adaptability"
                                + remoteScriptPath, e);
            }
        }

        // Fallback when the direct lookup found nothing: the text after the first "/assets" in the
        // path, keeping its leading slash, is appended to "asset:/" and resolved again with the
        // same selectors.
        if (resolvedFile == null && resolver != null && remoteScriptPath.contains(ASSET_FOLDER))
        {
            String assetRoot = remoteScriptPath.substring(remoteScriptPath.indexOf(ASSET_FOLDER)
                    + ASSET_FOLDER.length());

            try
            {
                resolvedFile = resolver.getFile(new URI("asset:/" + assetRoot), selectors);
            }
            catch (URISyntaxException e)
            {
                QmlJsDebugPlugin.getLogger().log(
                        Level.WARNING,"Failed to resolve asset through UI Adaptability"
                                + remoteScriptPath, e);
            }

        }
        // With no resolver, or when neither attempt matched a file, no script is returned.
        if (resolvedFile == null)
            return null;
        uri = resolvedFile.getLocationURI();

        // The "qml" suffix test ignores letter case and looks at the remote path. QML files skip
        // the cache: a new QmlReferenceImpl is built from the file location on each call, and
        // BkptKey later compares it by URI.
        if (remoteScriptPath.toLowerCase().endsWith("qml"))
        {
            return new QmlReferenceImpl(this, resolvedFile.getLocationURI());
        }

        // Any other file is matched by a linear scan of the cached scripts for a source URI that
        // compares equal to the file's location URI; no match gives null.
        for (ScriptReference scriptReference : refs)
        {
            if (uri.compareTo(scriptReference.sourceURI()) == 0)
                return scriptReference;
        }
        return null;

    }

    private URI lookupElement(String name) throws CoreException
    {
        ISourceContainer[] container = sourceDirector.getSourceContainers();
        for (int i = 0; i < container.length; i++)
        {
            Object[] elements = container[i].findSourceElements(name);
            for (int j = 0; j < elements.length; j++)
            {
                IFile file = (IFile) elements[j];
                return file.getLocationURI();
            }
        }
        return null;

    }

    /**
     * 
     * Loads Javascripts and QMLs from the current source locator
     * */
    private HashSet<ScriptReference> loadAllScripts()
    {
        // Only CProjectSourceContainer entries whose project is open and has the JavaScript nature
        // contribute; other container kinds add nothing.
        HashSet<ScriptReference> refs = new HashSet<ScriptReference>();

        ISourceContainer[] containers = sourceDirector.getSourceContainers();
        for (ISourceContainer container : containers)
        {
            try
            {
                if (container instanceof CProjectSourceContainer)
                {
                    IProject project = ((CProjectSourceContainer) container).getProject();
                    if (project.isOpen())
                    {
                        if (project.getNature(JavaScriptCore.NATURE_ID) != null)
                        { // traverse javascript sources
                            IJavaScriptProject jsProject = JavaScriptCore.create(project);
                            try
                            {
                                // A JavaScript model failure is logged and the QML scan of the
                                // same project still runs.
                                IJavaScriptElement[] element = jsProject.getChildren();
                                traverseElement(element, refs);
                            }
                            catch (JavaScriptModelException e1)
                            {
                                QmlJsDebugPlugin.getLogger().log(
                                        Level.WARNING,"Could not traverse JavaScript sources", e1);
                            }
                            // traverse qml sources
                            IResource resource = project.findMember("assets");
                            // findMember gives null when the project has no "assets" member; the
                            // walk then adds nothing because null fails its instanceof test.
                            traverseQMLElements(resource, refs);
                        }
                    }
                }
            }
            catch (CoreException e)
            {

            }
        }
        return refs;
    }

    /**
     * Depth-first walk. A file whose name ends in "qml", in any case, becomes a QmlReferenceImpl.
     * Any other member is passed back in and adds nothing unless it is a container. A
     * CoreException from members() is logged and ends only that container's level, and the levels
     * above carry on.
     */
    private void traverseQMLElements(IResource container, HashSet<ScriptReference> refs)
    {
        try
        {
            if (container instanceof IContainer)
            {
                IResource[] members = ((IContainer) container).members();
                int memberCount = members.length;
                for (int i = 0; i < memberCount; i++)
                {
                    IResource member = members[i];
                    if (member.getType() == IResource.FILE
                            && member.getName().toLowerCase().endsWith("qml"))
                    {
                        QmlReferenceImpl scriptReferenceImpl = new QmlReferenceImpl(vm,
                                member.getLocationURI());
                        refs.add(scriptReferenceImpl);
                    }
                    else
                        traverseQMLElements(member, refs);
                }
            }
        }
        catch (CoreException e)
        {
            QmlJsDebugPlugin.getLogger().log(Level.WARNING,"Could not traverse QML sources", e);

        }

    }

    /**
     * traverse Javascript Elements
     * 
     * @throws JavaScriptModelException
     */
    private void traverseElement(IJavaScriptElement[] element, HashSet<ScriptReference> refs)
            throws JavaScriptModelException
    {

        for (IJavaScriptElement iJavaScriptElement : element)
        {
            // Types below a unit are cast to IParent and recursed into, a unit becomes a script
            // reference, and higher types are ignored.
            if (iJavaScriptElement.getElementType() < IJavaScriptElement.JAVASCRIPT_UNIT)
            {
                traverseElement(((IParent) iJavaScriptElement).getChildren(), refs);

            }

            else if (iJavaScriptElement.getElementType() == IJavaScriptElement.JAVASCRIPT_UNIT)
            {
                ScriptReferenceImpl scriptReferenceImpl = new ScriptReferenceImpl(vm,
                        iJavaScriptElement);

                refs.add(scriptReferenceImpl);
            }
        }

    }

    /**
     * Blocks for up to timeout waiting for the next event of DeclarativeEvent.TYPE, and throws
     * TimeoutException if none arrives.
     */
    public DeclarativeEvent receiveEvent(int timeout) throws TimeoutException, DisconnectedException
    {
        return (DeclarativeEvent) session.receive(DeclarativeEvent.TYPE, timeout);
    }

    /**
     * Sends the request, then waits for the response whose sequence number equals the request's,
     * up to the given timeout.
     */
    public DeclarativeResponse sendSyncRequest(DeclarativeRequest request, int timeout)
            throws TimeoutException, DisconnectedException
    {
        session.send(request);
        return (DeclarativeResponse) session.receiveResponse(request.getSequence(), timeout);
    }

    public DeclarativeResponse sendSyncRequest(DeclarativeRequest request)
            throws TimeoutException, DisconnectedException
    {
        // Default timeout of 30000 handed to the session; the keep-alive ping uses it too.
        return sendSyncRequest(request,30000);
    }

    /**
     * No reply is awaited; this is how continue, interrupt and breakpoint lists are sent.
     */
    public void sendAsyncRequest(DeclarativeRequest request) throws DisconnectedException
    {
        session.send(request);
    }

    /**
     * The target is modeled as one thread, created in the constructor and never reassigned, so the
     * list holds exactly that element.
     */
    synchronized public List<ThreadReference> allThreads()
    {
        return Collections.<ThreadReference> singletonList(thread);
    }

    private ThreadReferenceImpl createThreadReference()
    {
        return new ThreadReferenceImpl(this);
    }

    synchronized public ThreadReferenceImpl getThread()
    {
        return (ThreadReferenceImpl) thread;
    }

    public String description()
    {
        return null;
    }

    public void dispose()
    {
        try
        {
            // Listener removal mirrors the registration in the constructor and likewise runs on
            // the DSF executor.
            if (this.dsfSession != null)
            {
                this.dsfSession.getExecutor().execute(new DsfRunnable()
                {
                    public void run()
                    {
                        VirtualMachineImpl.this.dsfSession.removeServiceEventListener(
                                VirtualMachineImpl.this);
                    }
                });
            }
        }
        catch (RejectedExecutionException e)
        {
            // DebugSession is shut down
        }
        // Marked disconnected before the session is disposed, which wakes the event queue and the
        // keep-alive job: their disconnectVM must not dispose again. If session.dispose throws, the
        // exception propagates, so the job cancels and the VMDeath request below are skipped.
        disconnected = true;
        session.dispose();

        // Stop checking alive status
        keepAliveCheck.cancel();

        // Cancel breakpoint update
        bkpUpdater.cancel();

        // Create and queue a VMDeath event so that the
        // EventQueue will be unlocked and the debugger UI will clean up
        eventRequestManager.createVMDeathRequest();
    }

    /**
     * Fixed name set once under lock, so every call returns "QML/JavaScript".
     */
    public String name()
    {
        synchronized (lock)
        {
            if (name == null)
            {
                name = "QML/JavaScript";
            }
        }
        return name;
    }

    /**
     * Sends CMD_CONTINUE with no payload and does not wait. If the session is already gone, the VM
     * is disconnected first, through the disconnected guard, and then the error is reported.
     */
    public void resume()
    {
        DeclarativeRequest request = new DeclarativeRequest(JQCommands.CMD_CONTINUE, null);
        try
        {
            sendAsyncRequest(request);
        }
        catch (DisconnectedException e)
        {
            disconnectVM();
            handleException(e.getMessage(), e);
        }
    }

    /**
     * Same pattern as resume, with CMD_INTERRUPT.
     */
    public void suspend()
    {
        DeclarativeRequest request = new DeclarativeRequest(JQCommands.CMD_INTERRUPT, null);
        try
        {
            sendAsyncRequest(request);
        }
        catch (DisconnectedException e)
        {
            disconnectVM();
            handleException(e.getMessage(), e);
        }
    }

    /**
     * The result is stored as alreadyTalked for the next call. Example: the first ping is answered
     * and returns true; the next ping times out with cdtSuspended false, so the VM disconnects. If
     * no ping has ever been answered, a failure only returns false and the next tick tries again.
     */
    private boolean pingTarget(boolean alreadyTalked)
    {
        DeclarativeRequest request = new DeclarativeRequest(JQCommands.CMD_PING, JQPing.build());
        System.err.println("PING");
        try
        {
            // we ignore the response
            sendSyncRequest(request);
            return true;
        }
        catch (DisconnectedException e)
        {
            // A lost session disconnects the VM only if the previous ping got an answer, whatever
            // the CDT state.
            if (alreadyTalked)
                disconnectVM();
            return false;
        }
        catch (TimeoutException e)
        {
            if (alreadyTalked && ! cdtSuspended)
                disconnectVM(); // Disconnect JSDI only if the target answered the previous ping
                                // and CDT has not suspended it.
            return false;
        }
    }

    /**
     * Disposes directly, without the disconnected guard that disconnectVM applies.
     */
    public void terminate()
    {
        dispose();
    }

    public String version()
    {
        synchronized (lock)
        {
            if (version == null)
            {
                version = "1.0";
            }
        }
        return version;
    }

    /**
     * Makes repeated disconnect calls from resume, suspend, the keep-alive job or the event side
     * dispose only once.
     */
    public void disconnectVM()
    {
        if (disconnected)
        {
            return;
        }

        dispose();
    }

    /**
     * Each mirrorOf call builds a new mirror; unlike null and undefined, these are not shared.
     */
    @Override
    public BooleanValue mirrorOf(boolean bool)
    {
        return new BooleanValueImpl(this, bool);
    }

    @Override
    public NumberValue mirrorOf(Number number)
    {
        return new NumberValueImpl(this, number);
    }

    @Override
    public StringValue mirrorOf(String string)
    {
        return new StringValueImpl(this, string);
    }

    public NullValue mirrorOfNull()
    {
        return nullValue;
    }

    public UndefinedValue mirrorOfUndefined()
    {
        return undefinedValue;
    }

    @Override
    public EventRequestManager eventRequestManager()
    {
        return eventRequestManager;
    }

    @Override
    public EventQueue eventQueue()
    {
        return eventQueue;
    }

    /**
     * Coalesces updates. Calls made while the job waits its 50 ms each cancel the pending run and
     * schedule a new one, so a burst of changes leads to a single push of the final set.
     */
    public void submitBreakpoints()
    {
        // Polls in 10 ms steps until any running push finishes, so two pushes never run at once.
        // Interrupts are swallowed and the wait goes on.
        while (bkpUpdater.getState() == Job.RUNNING)
        {
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
            }
        }
        bkpUpdater.cancel(); // cancel job when its scheduled to run in the future
        // DECORATE is the lowest job priority, so the push yields to other queued jobs.
        bkpUpdater.setPriority(Job.DECORATE);
        bkpUpdater.schedule(50); // Waiting for 50ms.

    }

    /**
     * Runs as a system job, so it does not appear in the progress UI. Each run sends the target
     * the complete list of enabled breakpoints, replacing what it had.
     */
    class BreakpointUpdater extends Job
    {
        public BreakpointUpdater(String name)
        {
            super(name);
            setSystem(true);
        }

        @Override
        protected IStatus run(IProgressMonitor monitor)
        {
            // Disabled requests are skipped below, so the target only ever receives enabled
            // breakpoints.
            List<BreakpointRequest> breakpointRequests = (List<BreakpointRequest>) eventRequestManager()
                    .breakpointRequests();
            JQBreakpoints breakpoints = new JQBreakpoints();
            breakpoints.breakpoints = new ArrayList<JQBreakpoint>(breakpointRequests.size());
            HashSet<BkptKey> bkptKeys = new HashSet<BkptKey>(breakpointRequests.size());
            Iterator<BreakpointRequest> iterator = breakpointRequests.iterator();

            while (iterator.hasNext())
            {
                BreakpointRequest breakpointRequest = iterator.next();

                if (breakpointRequest.isEnabled())
                {
                    Location location = breakpointRequest.location();
                    // Only files found in the workspace are mapped to asset URIs, and only with
                    // a resolver; any other location is sent with its raw source URI.
                    IFile file = getFileForLocationURI(location.scriptReference().sourceURI());
                    URI assetURI = null;
                    // Round trip through the resolver: if the asset URI resolves, under the
                    // current selectors, to a different file, this file is not the active variant.
                    // It is skipped and its counter is pruned further down.
                    if (file != null && resolver != null)
                    {
                        assetURI = resolver.getAssetURI(file);
                        IFile assetFile = resolver.getFile(assetURI, selectors);
                        if (!file.equals(assetFile))
                            continue; // this is not the right version

                    }
                    JQBreakpoint breakpoint = new JQBreakpoint();
                    breakpoint.fileUrl = JQAsciiString.build(assetURI != null ? assetURI
                            .toASCIIString() : location.scriptReference().sourceURI()
                            .toASCIIString());

                    // Function breakpoints send the name with line -1 and get no hit counter.
                    if (location.functionName() != null)
                    {
                        breakpoint.functionName = JQAsciiString.build(location.functionName());
                        breakpoint.lineNumber = JQUInt32.build(-1);
                    }
                    else
                    {
                        breakpoint.functionName = JQAsciiString.NULL;
                        breakpoint.lineNumber = JQUInt32.build(location.lineNumber());

                        // Every push resets a line breakpoint's count to 0. Example: a line hit 3
                        // times reads 0 after any other breakpoint change triggers a new push.
                        BkptKey key = new BkptKey(location.scriptReference(),
                                location.lineNumber());
                        bkptKeys.add(key);
                        synchronized (countedBkpts)
                        {
                            countedBkpts.put(key, 0);
                        }
                    }

                    breakpoints.breakpoints.add(breakpoint);
                }

            }
            // Drops counters for lines that are no longer enabled line breakpoints, so
            // getBreakpointHitCount returns -1 for them.
            synchronized (countedBkpts)
            {

                Iterator<BkptKey> it = countedBkpts.keySet().iterator();
                while (it.hasNext())
                {
                    BkptKey key = it.next();
                    if (!bkptKeys.contains(key))
                        it.remove();
                }
            }
            // An empty list is sent when nothing is enabled. A disconnect is ignored, and the job
            // still reports OK.
            DeclarativeRequest request = new DeclarativeRequest(JQCommands.CMD_BREAKPOINTS, breakpoints);

            try
            {
                vm.sendAsyncRequest(request);
            }
            catch (DisconnectedException e)
            {
                // ignore
            }
            return Status.OK_STATUS;
        }
    }

    /**
     * Returns the first workspace file mapped to the location, or null when the location lies
     * outside the workspace.
     */
    private IFile getFileForLocationURI(URI location)
    {

        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        IFile[] files = root.findFilesForLocationURI(location);
        if (files.length == 0)
        {
            return null;
        }
        return files[0];

    }

    // Hit counter for breakpoints
    public void breakpointHit(BkptKey key)
    {
        // Only keys registered by the latest push are counted. Hits on unknown keys, such as
        // pruned lines, are dropped, and the read-increment-write happens in one synchronized
        // block.
        synchronized (countedBkpts)
        {
            if (!countedBkpts.containsKey(key))
                return;
            final int cnt = countedBkpts.get(key) + 1;
            countedBkpts.put(key, cnt);
        }
    }

    /**
     * Returns -1 for an untracked key, which is distinct from a tracked breakpoint with 0 hits.
     */
    public int getBreakpointHitCount(BkptKey key)
    {
        synchronized (countedBkpts)
        {
            if (!countedBkpts.containsKey(key))
                return -1;
            return countedBkpts.get(key);
        }
    }

    /**
     * Identity is the line number plus the script's source URI, not the ScriptReference object, so
     * a fresh QmlReferenceImpl from findScript matches a key built from another reference with the
     * same URI.
     */
    public static class BkptKey
    {
        private final ScriptReference   script;
        private final int               lineNumber;

        public BkptKey(ScriptReference script, int lineNumber)
        {
            this.script = script;
            this.lineNumber = lineNumber;
        }

        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            result = prime * result + lineNumber;
            result = prime * result + ((script == null) ? 0 : script.sourceURI().hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (obj == null)
                return false;

            BkptKey other = (BkptKey) obj;
            if (lineNumber != other.lineNumber)
                return false;
            // Two keys with null scripts are equal when their lines match.
            if (script == null)
            {
                if (other.script != null)
                    return false;
            }
            else if (!script.sourceURI().equals(other.script.sourceURI()))
                return false;
            return true;
        }
    }

    /**
     * Pings 15000 ms after construction, then every 5000 ms after each run, until cancel is
     * called.
     */
    private class KeepAliveCheck extends Job
    {
        private boolean alive = true;
        /**
         * Starts false, so silence before the target's first answer never disconnects.
         */
        private boolean alreadyTalked = false;

        public KeepAliveCheck(String name)
        {
            super(name);
            setSystem(true);
            setPriority(Job.LONG);
            schedule(15000); // Check for keep alive after initial 15 Secs.
        }

        @Override
        protected IStatus run(IProgressMonitor monitor)
        {
            // While CDT has the process suspended, no ping is sent and alreadyTalked keeps its
            // last value.
            if (! cdtSuspended) 
                alreadyTalked = pingTarget(alreadyTalked);
            // Schedule again ONLY if we are not canceled.
            if (alive)
                schedule(5000);
            return Status.OK_STATUS;
        }

        /**
         * Eclipse calls this hook when cancel hits a running job; clearing alive stops the
         * reschedule at the end of run.
         */
        @Override
        protected void canceling()
        {
            alive = false;
        }
    }

    /**
     * DSF delivers this when CDT run control suspends the process. The flag keeps unanswered pings
     * from disconnecting a target that cannot reply.
     */
    @DsfServiceEventHandler
    public void eventDispatched(IRunControl.ISuspendedDMEvent e)
    {
        cdtSuspended = true;
    }

    /**
     * Resumption turns pinging and timeout-based disconnects back on.
     */
    @DsfServiceEventHandler
    public void eventDispatched(IRunControl.IResumedDMEvent e)
    {
        cdtSuspended = false;
    }

}
