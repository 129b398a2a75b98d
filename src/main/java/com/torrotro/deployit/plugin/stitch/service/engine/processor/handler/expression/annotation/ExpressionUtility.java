/*
 * Marks classes with one required string value; runtime retention lets the value be read through
 * reflection while the program runs.
 */
package com.torrotro.deployit.plugin.stitch.service.engine.processor.handler.expression.annotation;

import com.torrotro.xlplatform.documentation.PublicApi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@PublicApi
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ExpressionUtility {
    String value();
}
