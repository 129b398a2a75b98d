/*
 * Public interface for reading typed values from input by JSON path expression: an existence
 * check, single-value getters and matching list getters for strings, booleans, integers, longs,
 * doubles and Jackson nodes. JsonInputContext implements it over a parsed JSON document.
 */
package com.torrotro.deployit.plugin.stitch.service.engine.context;

import com.fasterxml.jackson.databind.JsonNode;
import com.torrotro.xlplatform.documentation.PublicApi;

import java.util.List;

@PublicApi
public interface InputContext {

    /**
     * In JsonInputContext, true only when the path matches at least one node.
     */
    boolean pathExistsWithValue(String jsonPathExpression);

    String getStringValue(String jsonPathExpression);

    Boolean getBooleanValue(String jsonPathExpression);

    Integer getIntegerValue(String jsonPathExpression);

    Long getLongValue(String jsonPathExpression);

    Double getDoubleValue(String jsonPathExpression);

    JsonNode getJsonNode(String jsonPathExpression);

    List<String> getStringList(String jsonPathExpression);

    List<Boolean> getBooleanList(String jsonPathExpression);

    List<Integer> getIntegerList(String jsonPathExpression);

    List<Long> getLongList(String jsonPathExpression);

    List<Double> getDoubleList(String jsonPathExpression);

    List<JsonNode> getJsonNodeList(String jsonPathExpression);
}
