package com.torrotro.deployit.plugin.stitch.model.ci.validation;

import com.torrotro.deployit.plugin.api.reflect.PropertyKind;
import com.torrotro.deployit.plugin.api.validation.ApplicableTo;
import com.torrotro.deployit.plugin.api.validation.Rule;
import com.torrotro.deployit.plugin.stitch.model.ci.GitUrlValidator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Validator for a git url.
 */
@ApplicableTo(PropertyKind.STRING)
@Retention(RetentionPolicy.RUNTIME)
@Rule(clazz = GitUrlValidator.class, type = "git-url")
@Target(ElementType.FIELD)
public @interface GitUrl {

}
