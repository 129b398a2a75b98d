// Stand-in for the host server's API: only the members that stitch calls.
package com.torrotro.xlplatform.documentation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface PublicApi {
}
