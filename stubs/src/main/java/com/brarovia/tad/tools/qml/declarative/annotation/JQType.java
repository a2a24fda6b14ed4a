// Stand-in for the declarative debug library's @JQType: marks a field that travels on the wire.
package com.brarovia.tad.tools.qml.declarative.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JQType {
	/** The type of a List field's elements (other fields are read by their declared type). */
	Class<?> elementType();
}
