/*
 * Stand-in for the afinal library's @Property annotation (afinal is served by no registry here);
 * used by the FinalDb stand-in beside it.
 */
package net.tsz.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Property {
	String column() default "";
}
