/*
 * Field annotation for string properties that attaches a validation rule of type "regex-string",
 * checked by RegexValidator.
 */
package com.torrotro.deployit.plugin.stitch.model.ci.validation;

import com.torrotro.deployit.plugin.api.reflect.PropertyKind;
import com.torrotro.deployit.plugin.api.validation.ApplicableTo;
import com.torrotro.deployit.plugin.api.validation.Rule;
import com.torrotro.deployit.plugin.stitch.model.ci.RegexValidator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention keeps the annotation readable by reflection, where the platform finds the Rule
 * on it.
 */
@Retention(RetentionPolicy.RUNTIME)
@ApplicableTo(PropertyKind.STRING)
@Rule(clazz = RegexValidator.class, type = "regex-string")
@Target(ElementType.FIELD)
public @interface RegexString {

}
