// Stand-in for ActiveAndroid's @Column annotation: marks a field that maps to a table column.
package com.external.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
	/**
	 * Required here; ActiveAndroid's Column gives name a default.
	 */
	String name();

	boolean unique() default false;
}
