// Stand-in for the declarative debug library's @JQOptional: a field read only while bytes remain.
package com.brarovia.tad.tools.qml.declarative.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JQOptional {
}
