/*
 * Reports an invalid processor definition; ProcessorHandler.validate declares it, and it passes
 * the message to the base exception.
 */
package com.torrotro.deployit.plugin.stitch.service.engine.processor;

import com.torrotro.deployit.engine.spi.exception.DeployitException;

public class InvalidProcessorException extends DeployitException {
    public InvalidProcessorException(String msg) {
        super(msg);
    }
}
