// Stand-in for the host server's API: only the members that stitch calls.
package com.torrotro.deployit.plugin.api.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field annotation whose fields are checked by a new instance of clazz.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
public @interface Rule {
    Class<? extends Validator<?>> clazz();

    String type();
}
