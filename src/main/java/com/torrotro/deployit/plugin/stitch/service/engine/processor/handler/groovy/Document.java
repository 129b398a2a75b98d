/*
 * Wraps a JSON tree that is read and changed through string expressions. Readers return one typed
 * value, a list of values, or the matching paths. Each editing method returns a Document, so edits
 * can be chained. asMap, asJson and asYaml export the content.
 */
package com.torrotro.deployit.plugin.stitch.service.engine.processor.handler.groovy;

import com.fasterxml.jackson.databind.JsonNode;
import com.torrotro.xlplatform.documentation.PublicApi;

import java.util.List;
import java.util.Map;

@PublicApi
public interface Document {
    JsonNode getDocument();

    <T> T readValue(String expr, Class<T> aClass);

    /**
     * With no type given, reads with Object.class as the target type.
     */
    default Object readValue(String expr) {
        return readValue(expr, Object.class);
    }

    <T> List<T> readValues(String expr, Class<T> aClass);

    default List<Object> readValues(String expr) {
        return readValues(expr, Object.class);
    }

    List<String> readPaths(String expr);

    Document set(String expr, Object newValue);

    Document map(String expr, MapFunction mapFunction);

    Document delete(String expr);

    Document add(String expr, Object newValue);

    Document put(String expr, String key, Object value);

    Document renameKey(String expr, String oldKey, String newKey);

    Map<String, Object> asMap();

    String asJson();

    String asYaml();

    Document getMutatedDocument();
}
