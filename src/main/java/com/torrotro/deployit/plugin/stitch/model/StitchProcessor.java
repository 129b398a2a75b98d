/*
 * Public read-only view of a processor: its type, namespace name, parameters and a string
 * description.
 */
package com.torrotro.deployit.plugin.stitch.model;

import com.torrotro.xlplatform.documentation.PublicApi;

import java.util.List;

@PublicApi
public interface StitchProcessor {
    String getType();

    String getNamespaceName();

    List<? extends StitchParameter> getParameters();

    String describeAsString();
}
