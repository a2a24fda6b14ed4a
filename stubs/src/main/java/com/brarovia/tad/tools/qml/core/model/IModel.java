// Stand-in for the QML IDE's document model.
package com.brarovia.tad.tools.qml.core.model;

public interface IModel {

	/** The document's top-level object declaration. */
	IComponent getRootComponent();
}
