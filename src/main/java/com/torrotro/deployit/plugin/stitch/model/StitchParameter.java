/*
 * Public read-only view of a parameter: its name, its value and optional file content.
 */
package com.torrotro.deployit.plugin.stitch.model;

import com.torrotro.xlplatform.documentation.PublicApi;

import java.util.Optional;

@PublicApi
public interface StitchParameter {
    String getName();
    String getValue();
    Optional<String> getFileContent();
}
