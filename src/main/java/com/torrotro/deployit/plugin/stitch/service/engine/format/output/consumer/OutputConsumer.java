/*
 * Public interface for writing a Jackson JSON tree to an output stream in one of the file formats
 * it declares.
 */
package com.torrotro.deployit.plugin.stitch.service.engine.format.output.consumer;

import com.fasterxml.jackson.databind.JsonNode;
import com.torrotro.xlplatform.documentation.PublicApi;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;

@PublicApi
public interface OutputConsumer {

    Set<String> getFileFormats();

    /**
     * Writing may fail with IOException while the stream is written.
     */
    void write(JsonNode output, OutputStream outputStream) throws IOException;

}
