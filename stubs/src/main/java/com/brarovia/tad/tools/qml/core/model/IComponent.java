// Stand-in for a QML object declaration in the QML IDE's model.
package com.brarovia.tad.tools.qml.core.model;

public interface IComponent {

	/** The value of the object's own "id" property, or null when it has none. */
	String getInstanceID();
}
