/*
 * Read-only view of a processor: its parameters plus a description rendered as a string.
 */
package com.torrotro.deployit.plugin.stitch.service.engine.index.dto;

import com.torrotro.xlplatform.documentation.PublicApi;

import java.util.List;

@PublicApi
public interface StitchProcessorDto {
    List<? extends StitchProcessorParameterDto> getProcessorParameters();

    String describeAsString();
}
