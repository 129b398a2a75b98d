/*
 * Exposes one processor parameter by name, with its value as a JSON tree and as content text.
 */
package com.torrotro.deployit.plugin.stitch.service.engine.index.dto;

import com.fasterxml.jackson.databind.JsonNode;
import com.torrotro.xlplatform.documentation.PublicApi;

@PublicApi
public interface StitchProcessorParameterDto {
    String getName();

    JsonNode getValue();

    String getContent();
}
