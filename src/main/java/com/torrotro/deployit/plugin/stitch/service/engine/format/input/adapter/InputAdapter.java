/*
 * Public interface for turning an input stream in one of the file formats it declares into a
 * Jackson JSON tree.
 */
package com.torrotro.deployit.plugin.stitch.service.engine.format.input.adapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.torrotro.xlplatform.documentation.PublicApi;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

@PublicApi
public interface InputAdapter {

    Set<String> getFileFormats();

    /**
     * Conversion may fail with IOException while the stream is read.
     */
    JsonNode convert(InputStream input) throws IOException;

}
