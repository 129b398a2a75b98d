/*
 * Callback for Document.map: it receives the current value and returns an Object.
 */
package com.torrotro.deployit.plugin.stitch.service.engine.processor.handler.groovy;

public interface MapFunction {
    Object map(Object currentVal);
}
