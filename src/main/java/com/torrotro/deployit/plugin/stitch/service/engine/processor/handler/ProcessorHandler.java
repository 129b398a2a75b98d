/*
 * Contract for one kind of processor, identified by type(). validate checks a processor's
 * description and may throw InvalidProcessorException. handle takes a source JSON document, the
 * processor, the deployment context and caller-supplied parameters, and returns a JSON document.
 */
package com.torrotro.deployit.plugin.stitch.service.engine.processor.handler;

import com.fasterxml.jackson.databind.JsonNode;
import com.torrotro.deployit.plugin.stitch.model.StitchProcessor;
import com.torrotro.deployit.plugin.stitch.service.engine.context.DeploymentContext;
import com.torrotro.deployit.plugin.stitch.service.engine.index.dto.StitchProcessorDto;
import com.torrotro.deployit.plugin.stitch.service.engine.processor.InvalidProcessorException;
import com.torrotro.xlplatform.documentation.PublicApi;

import java.util.Map;

@PublicApi
public interface ProcessorHandler {
    String type();

    // name of file object in parameters
    String fileParameterName();

    /**
     * The signature declares Exception, so any failure inside an implementation may reach the
     * caller unwrapped.
     */
    JsonNode handle(JsonNode sourceDocument, StitchProcessor processor, DeploymentContext deploymentContext, Map<String, Object> providedParameters) throws Exception;

    void validate(StitchProcessorDto processor) throws InvalidProcessorException;
}
