/*
 * Mirrors a remote object identified by a JQWatch's objectId and loads its properties lazily. The
 * constructor decides up front: a watch with children leaves the list null, a childless
 * non-Variant gets the shared empty list, and a childless Variant becomes one string property of
 * itself. properties() fills a null list through a synchronous CMD_EXPAND request and caches the
 * result. updateProperty sends CMD_SET_PROPERTY asynchronously, expands again, and swaps in the
 * changed property marked dirty.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi;

import com.brarovia.tad.tools.qml.declarative.transport.DeclarativeRequest;
import com.brarovia.tad.tools.qml.declarative.transport.DeclarativeResponse;
import com.brarovia.tad.tools.qml.declarative.types.JQAsciiString;
import com.brarovia.tad.tools.qml.declarative.types.JQUInt64;
import com.brarovia.tad.tools.qml.declarative.types.JQUTFString;
import com.brarovia.tad.tools.qml.javascript.debug.internal.QmlJsDebugPlugin;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQCommands;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQExpand;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQExpanded;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQSetProperty;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQWatch;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.ObjectReference;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.Value;
import com.brarovia.tad.tools.wst.jsdt.debug.transport.exception.DisconnectedException;
import com.brarovia.tad.tools.wst.jsdt.debug.transport.exception.TimeoutException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class ObjectReferenceImpl extends MirrorImpl implements ObjectReference {

	/**
	 * Object id read from the watch's objectId; it is sent back as the objectId of every expand
	 * and set-property request.
	 */
	private final Number id;
	/**
	 * Taken from the watch's value text rather than its type, and reused as the requestId of
	 * expand requests.
	 */
	private final String className;
	private static final String NODATA_MSG = "<no initialized data>";
	/**
	 * Shared empty list that marks an object as loaded but without properties, as opposed to null,
	 * which means not yet loaded; nothing may add to it because many objects hold the same
	 * instance.
	 */
	protected static final ArrayList<PropertyImpl> NO_PROPERTIES = new ArrayList<PropertyImpl>(0);
	private List<PropertyImpl> properties = null;
	protected StackFrameImpl frame;

	public ObjectReferenceImpl(VirtualMachineImpl vm, JQWatch value, StackFrameImpl frame) {
		super(vm);
		this.frame = frame;

		this.className = value.value.toString();
		this.id = (value.objectId.longValue());
		boolean hasChildren = value.hasChildren.getBoolean();
		if (hasChildren) {
			// If it's a multi-level, do evaluation later
			properties = null; // postpone until properties() is called.
		} else {
			// If it's a single-level, don't wait until properties() is called.
			if (!value.type.toString().equals("Variant")) {
				properties = NO_PROPERTIES;
			} else {
				createVariantProperties(value);
			}
		}
	}

	@Override
	public String className() {
		return this.className;
	}

	@Override
	public Value constructor() {
		return this.vm.mirrorOfNull();
	}

	@Override
	public Value prototype() {
		return this.vm.mirrorOfNull();
	}

	@Override
	public List<PropertyImpl> properties() {

		if (this.properties == null) {
			JQExpand data = new JQExpand();
			data.objectId = JQUInt64.build(this.id.longValue());
			data.requestId = JQAsciiString.build(this.className);

			DeclarativeRequest expand = new DeclarativeRequest(
					JQCommands.CMD_EXPAND, data);

			try {
				// Blocks until the reply arrives or the transport reports a timeout or a
				// disconnect; the reply payload is read as JQExpanded.
				DeclarativeResponse resp = vm.sendSyncRequest(expand);
				JQExpanded result = (JQExpanded) resp.getData();

				this.properties = new ArrayList<PropertyImpl>();
				for (JQWatch o : result.watches) {
					// Entries named "<no initialized data>" are dropped, so an object whose only
					// entry is that placeholder ends with an empty, non-null list.
					if (!NODATA_MSG.equals(o.name.toString())) {
						this.properties.add(new PropertyImpl(vm, frame, o));
					}
				}

				return this.properties;

			} catch (TimeoutException e) {
				QmlJsDebugPlugin.getLogger().log(Level.WARNING, "Timeout waiting for expand reply", e);
			} catch (DisconnectedException e) {
				QmlJsDebugPlugin.getLogger().log(Level.WARNING, "Disconnected while waiting for expand reply", e);
			}
			
			// After a logged failure the shared empty list is cached, so later calls return it
			// without sending the request again.
			this.properties = NO_PROPERTIES;
		}
		return this.properties;
	}

	/**
	 * Sets the incoming watch's type to "String" before wrapping it, so PropertyImpl.value()
	 * passes a String-typed watch to frame.createValue.
	 */
	private void createVariantProperties(JQWatch value) {
		this.properties = new ArrayList<PropertyImpl>();
		value.type = JQAsciiString.build("String"); // variants are shown as plain strings
		PropertyImpl prop = new PropertyImpl(this.vm, this.frame, value);
		this.properties.add(prop);
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Object Reference\n");
		return sb.toString();
	}

	@Override
	public String valueString() {
		return "Object";
	}

	@Override
	public Number id() {
		return this.id;
	}
	
	
	/**
	 * Returns true only when the reply holds a watch with this name whose type is not "Error" and
	 * the cached list already has a property of that name; that entry is replaced with one flagged
	 * dirty. A null cached list, a missing name, an Error type, a timeout or a disconnect all give
	 * false.
	 */
	public boolean updateProperty(final String propertyName, final String propertyValueExp) {
		
		JQSetProperty data = new JQSetProperty();
		data.id = JQAsciiString.NULL;
		data.objectId = JQUInt64.build(this.id.longValue());
		data.property = JQUTFString.build(propertyName);
		data.value = JQUTFString.build(propertyValueExp);
		
		DeclarativeRequest request = new DeclarativeRequest(JQCommands.CMD_SET_PROPERTY, data);
		
		try {
			//Send SetProperty request, don't care about response data
			vm.sendAsyncRequest(request);
			
			//Send expand request to get new expanded values
			JQExpand expandData = new JQExpand();
			expandData.objectId = JQUInt64.build(this.id.longValue());
			expandData.requestId = JQAsciiString.build(this.className);
			request = new DeclarativeRequest(JQCommands.CMD_EXPAND, expandData);
			
			// Only this synchronous expand reply is inspected; nothing is read back from the
			// set-property request sent before it.
			DeclarativeResponse resp = vm.sendSyncRequest(request);
			JQExpanded result = (JQExpanded) resp.getData();
			
			//Update properties with expanded values:
			//If the new value is legal (type not Error), set it, otherwise return false
			for (JQWatch o : result.watches) {
				final String name = o.name.toString();
				if (propertyName.equals(o.name.toString())) {
					if (!"Error".equals(o.type.toString())) {
						for (int i = 0; this.properties != null && i < this.properties.size(); i++) {
							if (name.equals(this.properties.get(i).name())) {
								// Replacing in place keeps the property order, and the dirty flag
								// lets PropertyImpl.isDirty report the change once.
								this.properties.set(i, new PropertyImpl(vm, frame, o, true));
								return true;
							}
						}
					}
				}
			}
		} catch (TimeoutException e) {
			QmlJsDebugPlugin.getLogger().log(Level.WARNING, "Timeout waiting for expand reply (after property update)", e);
		} catch (DisconnectedException e) {
			QmlJsDebugPlugin.getLogger().log(Level.WARNING, "Timeout waiting for expand reply (after property update)", e);
		}
		
		return false;
	}
	
	

}
