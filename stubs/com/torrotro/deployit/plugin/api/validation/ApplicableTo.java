// Stand-in for the host server's API: only the members that stitch calls.
package com.torrotro.deployit.plugin.api.validation;

import com.torrotro.deployit.plugin.api.reflect.PropertyKind;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ApplicableTo {
    PropertyKind[] value();
}
