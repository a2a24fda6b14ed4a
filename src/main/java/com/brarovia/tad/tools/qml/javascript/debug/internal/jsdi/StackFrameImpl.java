/*
 * Mirrors one suspended JavaScript frame of the debugged QML engine. Its location is built from a
 * backtrace entry. Its locals are either passed to the constructor or fetched by a
 * frame-activation request sent synchronously through the virtual machine mirror. evaluate and
 * queryVariable send an exec request and wrap the watch that comes back. createValue maps a
 * watch's type string onto a value mirror, and lookupValue caches such values by object id. The
 * variable list is built once, on the first call to thisObject or variables, and isVisible checks
 * only against that list.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi;

import com.brarovia.tad.tools.qml.core.IQMLDocumentProvider;
import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.QMLCoreAPI;
import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IModel;
import com.brarovia.tad.tools.qml.declarative.transport.DeclarativeRequest;
import com.brarovia.tad.tools.qml.declarative.transport.DeclarativeResponse;
import com.brarovia.tad.tools.qml.javascript.debug.internal.QmlJsDebugPlugin;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQActivateFrame;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQCommands;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQExec;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQLocals;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQResult;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQStack;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQWatch;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.Location;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.ScriptReference;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.StackFrame;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.Value;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.Variable;
import com.brarovia.tad.tools.wst.jsdt.debug.transport.exception.DisconnectedException;
import com.brarovia.tad.tools.wst.jsdt.debug.transport.exception.TimeoutException;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * Stack frame implementation for the stack frame representation for
 * the execution context and the related information such as
 * variables that are available etc.
 * 
 * Local variables are either passed in on creation or loaded on demand
 * by activating the frame on the debugger side.
 */
public class StackFrameImpl extends MirrorImpl implements StackFrame {

	public static final String UNDEFINED = "<undefined>";
	public static final String UNKNOWN = "unknown";
	public static final String NULL = "null";

	/**
	 * Type names as the debugger reports them in a watch; createValue compares them with exact,
	 * case-sensitive equality, so "Bool" matches but "bool" does not.
	 */
	public static final String BOOLEAN = "Bool";
	public static final String NUMBER = "Number";
	public static final String STRING = "String";
	public static final String OBJECT = "Object";
	public static final String ARRAY = "Array";
	public static final String VARIANT = "Variant";
	public static final String DATE = "Date";
	public static final String PROPERTY = "property";
	public static final String VARIABLE = "variable";

	public static final String THIS = "this";
	public static final String PROTOTYPE_OBJECT = "prototypeObject";
	public static final String CONSTRUCTOR_FUNCTION = "constructorFunction";
	public static final String FUNCTION = "function";

	/**
	 * Position of the frame in the debugger's backtrace; loadLocals casts it to Integer, so
	 * callers must pass Integer ids.
	 */
	private final Number frameId;
	private final Location location;
	/**
	 * Stays null until initializeVariables runs, so null means not built yet; it never holds the
	 * entry named 'this'.
	 */
	private List<VariableImpl> variables;
	private VariableImpl thisVariable;
	/**
	 * Values found by object id in lookupValue, keyed by Long; lookups by name are not cached.
	 */
	private HashMap<Number, Value> cache = new HashMap<Number, Value>();
	/**
	 * Watches handed in for the top frame; null for frames built with the short constructor.
	 */
	private final List<JQWatch> watches;
	/**
	 * Null means the locals are fetched by loadLocals on the first variable access.
	 */
	private List<JQWatch> locals;

	public StackFrameImpl(VirtualMachineImpl vm, Number frameId, JQStack frame) {
		// Frames built this way carry no locals, so they are loaded from the debugger when first
		// needed.
		this(vm, frameId, frame, null, null);
	}

	public StackFrameImpl(VirtualMachineImpl vm, Number frameId, JQStack frame, List<JQWatch> watches, List<JQWatch> locals) {
		super(vm);
		this.frameId = frameId;
		// The script is looked up by the backtrace entry's file URL, and LocationImpl gets
		// whatever vm.findScript returns.
		ScriptReference script = vm.findScript(frame.fileUrl);
		location = new LocationImpl(vm, frame.functionName.toString(), frame.lineNumber.intValue(), script);
		this.watches = watches;
		this.locals = locals;
	}

	/**
	 * Runs the expression on the debugger side with a synchronous exec request and maps the
	 * returned watch to a value. After a disconnect or timeout the result stays null; an
	 * IllegalStateException, such as the unknown-type one from createValue, gives the undefined
	 * value instead.
	 */
	public Value evaluate(String expression) {
		Value result = null;
		JQExec exec = JQExec.build(null, expression);
		DeclarativeRequest request = new DeclarativeRequest(JQCommands.CMD_EXEC, exec);
		try {
			DeclarativeResponse response = vm.sendSyncRequest(request);
			JQResult jqresult = (JQResult) response.getData();
			result = createValue(jqresult.watch, true);
		} catch (DisconnectedException e) {
		    handleException(e.getMessage(), e);
		} catch (TimeoutException e) {
			QmlJsDebugPlugin.log(e);
		} catch (IllegalStateException e) {
			return vm.undefinedValue;
		}
	    return result;
	}

	/**
	 * Sends the same exec request as evaluate but wraps the watch as a variable of this frame
	 * without mapping its type; the result is null after a disconnect, timeout or
	 * IllegalStateException.
	 */
	public Variable queryVariable(String expression) {
		Variable result = null;
		JQExec exec = JQExec.build(null, expression);
		DeclarativeRequest request = new DeclarativeRequest(JQCommands.CMD_EXEC, exec);
		try {
			DeclarativeResponse response = vm.sendSyncRequest(request);
			JQResult jqresult = (JQResult) response.getData();
			result = new VariableImpl(vm, this, jqresult.watch);
		} catch (DisconnectedException e) {
		    handleException(e.getMessage(), e);
		} catch (TimeoutException e) {
			QmlJsDebugPlugin.log(e);
		} catch (IllegalStateException e) {
			return null;
		}
		return result;
	}

	/**
	 * Finds a local's value by object id, or by name when ref is -1. A value found by id is cached
	 * under that id; one found by name is not. For example, ref 7 with a local whose objectId is 7
	 * creates and caches its value, and a second call with ref 7 returns that same instance.
	 */
	public Value lookupValue(String name, Number ref) {
		// The cache is keyed by Long, and ref is cast to Long below, so ref must be a Long.
		Value retval = cache.get(ref);
		if (retval == null) {
			for (Iterator<JQWatch> i = this.locals.iterator(); i.hasNext();) {
				JQWatch local = i.next();
				Long refL = Long.valueOf(local.objectId.longValue());
				// A reference of -1 means the value is looked up by name
				if (((Long) ref).longValue() != -1L) {
					if (ref.longValue() == refL.longValue()) {
						retval = createValue(local, false);
						cache.put(refL, retval);
						return retval;
					}
				} else {
					if (local.name.toString().equals(name)) {
						return createValue(local, false);
					}
				}
			}
			// No local matched, and createValue(null) gives the shared null value.
			return createValue(null, false);
		}
		return retval;
	}
    
	/*
	 * Maps the type string reported by the debugger onto a value mirror.
	 */
	Value createValue(JQWatch local, boolean iseval) throws IllegalStateException {
		// A missing watch or a missing type maps to the null value rather than to an exception.
		if (local == null) {
			return vm.nullValue;
		}
		CharSequence ctype = local.type;
		if (ctype == null) {
			return vm.nullValue;
		}
		String type = ctype.toString();
		String value = local.value.toString();
		if (type.equals(UNDEFINED)) {
			return vm.undefinedValue;
		} else if ((type.equals(NULL)) || (type.equals("<null>"))) {
			return vm.nullValue;
        } 
		if (type.equals(BOOLEAN)) {
			// parseBoolean gives true only for "true", ignoring case; any other text gives false.
			boolean v = Boolean.parseBoolean(value);
			return new BooleanValueImpl(vm, v);
		} 
		if (type.equals(NUMBER)) {
			// parseDouble throws NumberFormatException on text it cannot parse, and that is not
			// caught here.
			double v = Double.parseDouble(value);
			return new NumberValueImpl(vm, v);
		}
		if (type.equals(STRING)) {
			return new StringValueImpl(vm, value);
		}
		if (type.equals(OBJECT)) {
			return new ObjectReferenceImpl(vm, local, this);
		}
		if (type.equals(FUNCTION)) {
			return new FunctionReferenceImpl(vm, local, this);
		}
		if (type.equals(ARRAY)) {
			return new ArrayReferenceImpl(vm, local, this);
		}
		// Variant values are mirrored as objects, the same way as Object.
		if (type.equals(VARIANT)) {
			return new ObjectReferenceImpl(vm, local, this);
		}
		if (type.equals(DATE)) {
			return new DateValueImpl(vm, value);
		} else
			throw new IllegalStateException("Unknown type " + type);
	}

	public Location location() {
		return location;
	}

	/**
	 * Builds the variables on the first call; the result is null when the locals held no entry
	 * named 'this'.
	 */
	public synchronized Variable thisObject() {
		initializeVariables();
		return thisVariable;
	}

	public synchronized List<VariableImpl> variables() {
		initializeVariables();
		if (variables == null) {
			return Collections.emptyList();
		}
		return variables;
	}

	/*
	 * Collects the local variables of the frame, keeping 'this' apart.
	 * For QML sources the root component of the file is looked up by its
	 * instance id and inserted as the first variable.
	 */
	private void initializeVariables() {
		if (variables != null) { // Already initialized
			return;
		}
		// Created before the QML lookup below, because that callback inserts into this list.
		variables = new ArrayList<VariableImpl>();
		if (locals == null) {
			// loadLocals gives an empty list on failure, so the loop below then adds nothing.
			locals = loadLocals();
		}
		for (JQWatch property : locals) {
			String name = property.name.toString();
			VariableImpl variable = new VariableImpl(vm, this, property);
			// The entry named 'this' is kept apart for thisObject and is not listed among the
			// variables.
			if (name.equals(THIS)) {
				thisVariable = variable;
			} else {
				variables.add(variable);
			}
		}
		URI sourceUri = location.scriptReference().sourceURI();
		// Maps the script's URI back to workspace files; only the first match is used.
		IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(sourceUri);
		if (files.length != 0) {
			IFile file = files[0];
			if (file.getFileExtension().equalsIgnoreCase("qml")) {
				IQMLDocumentProvider provider = QMLCoreAPI.getQMLDocumentProvider();
				try {
					// The finally block disconnects the provider on every exit from this try.
					provider.connect(file);
					final IQMLModelContext context = provider.getQMLModelContext(file);
					if (context != null) {
						// Reads the model under the context's read access; the root component's
						// instance id is evaluated as an expression, and the variable that comes
						// back goes first in the list.
						context.readInSyncAccess(new Callable<Void>() {
							@Override
							public Void call() {
								IModel model = context.getModel();
								IComponent rootComponent = model.getRootComponent();
								String instanceId = rootComponent.getInstanceID();
								// A root component with no instance id adds nothing to the list.
								if (instanceId == null) {
									return null;
								}
								Variable v = queryVariable(instanceId);
								if (v != null) {
									variables.add(0, (VariableImpl) v);
								}
								return null;
							}
						});
					}
				} catch (CoreException e) {
					// On a provider failure the QML root variable is left out, while the locals
					// already collected stay.
					return;
				} finally {
					provider.disconnect(file);
				}
			}
		}
	}

	private List<JQWatch> loadLocals() {
		// Asks the debugger to activate this frame by its backtrace position and reads the locals
		// from the reply.
		JQActivateFrame frame = JQActivateFrame.build(((Integer) frameId).intValue());
		DeclarativeRequest request = new DeclarativeRequest(JQCommands.CMD_ACTIVATE_FRAME, frame);
		try {
			DeclarativeResponse response = vm.sendSyncRequest(request);
			JQLocals jqlocals = (JQLocals) response.getData();
			return jqlocals.watches;
		} catch (DisconnectedException e) {
		    handleException(e.getMessage(), e);
		} catch (TimeoutException e) {
			QmlJsDebugPlugin.getLogger().log(Level.WARNING, "Timeout waiting for expand reply (after property update)", e);
		}
		// After a disconnect or timeout an empty list is returned, so the frame shows no locals.
		return Collections.emptyList();
	}

	/**
	 * True only once the variables have been built; 'this' is compared by identity and the other
	 * variables with contains.
	 */
	public synchronized boolean isVisible(VariableImpl variable) {
		if (variables != null) {
			if ((this.thisVariable == variable) || (variables.contains(variable))) {
				return true;
			}
		}
		return false;
	}
}
