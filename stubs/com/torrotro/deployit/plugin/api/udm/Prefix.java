// Stand-in for the host server's API: only the members that stitch calls.
package com.torrotro.deployit.plugin.api.udm;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Prefix {
    String value();
}
