/*
 * Answers JSON path queries against one JSON document parsed once in the constructor. Every read
 * goes through a single shared configuration that always returns an array of matches, and two
 * private helpers turn that array into results. getFirstElement returns a converted value only
 * when exactly one node matches, and null otherwise. getList converts every match, in match order.
 * The public getters differ only in the Jackson conversion they pass to one of the two helpers.
 */
package com.torrotro.deployit.plugin.stitch.service.engine.context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Option;
import com.jayway.jsonpath.spi.json.JacksonJsonNodeJsonProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class JsonInputContext implements InputContext {

    private final DocumentContext document;
    /**
     * ALWAYS_RETURN_LIST makes each read yield an array, even for a path that picks out a single
     * node. SUPPRESS_EXCEPTIONS makes a path that fails to resolve return an empty or null result
     * instead of throwing, which is why the readers below check for null.
     */
    private static final Configuration conf = Configuration.builder()
            .jsonProvider(new JacksonJsonNodeJsonProvider())
            .options(Option.ALWAYS_RETURN_LIST, Option.SUPPRESS_EXCEPTIONS)
            .build();

    public JsonInputContext(JsonNode json) {
        // The node is serialized to text and parsed again, so later changes to the caller's
        // JsonNode are not seen by this context. A null json throws NullPointerException here.
        this.document = JsonPath.parse(json.toPrettyString(), conf);
    }

    @Override
    public boolean pathExistsWithValue(String jsonPathExpression) {
        ArrayNode result = document.read(jsonPathExpression);
        // Both a null and an empty array count as absent, so a path with no match returns false
        // rather than failing.
        return result != null && !result.isEmpty();
    }

    private <T> T getFirstElement(String jsonPathExpression, Function<JsonNode, T> transform) {
        ArrayNode result = document.read(jsonPathExpression);
        // Exactly one match is required: a path such as $.items[*] that matches three nodes
        // returns null, just as a path with no match does.
        if (result != null && result.size() == 1) {
            return transform.apply(result.get(0));
        } else {
            return null;
        }
    }

    @Override
    public String getStringValue(String jsonPathExpression) {
        return getFirstElement(jsonPathExpression, JsonNode::asText);
    }

    @Override
    public Boolean getBooleanValue(String jsonPathExpression) {
        return getFirstElement(jsonPathExpression, JsonNode::asBoolean);
    }

    @Override
    public Integer getIntegerValue(String jsonPathExpression) {
        // Jackson's asInt gives 0 for text that is not a number, so a match that exists but is not
        // numeric yields 0, not null; the other numeric getters behave the same way.
        return getFirstElement(jsonPathExpression, JsonNode::asInt);
    }

    @Override
    public Long getLongValue(String jsonPathExpression) {
        return getFirstElement(jsonPathExpression, JsonNode::asLong);
    }

    @Override
    public Double getDoubleValue(String jsonPathExpression) {
        return getFirstElement(jsonPathExpression, JsonNode::asDouble);
    }

    @Override
    public JsonNode getJsonNode(String jsonPathExpression) {
        return getFirstElement(jsonPathExpression, Function.identity());
    }

    private <T> List<T> getList(String jsonPathExpression, Function<JsonNode, T> transform) {
        ArrayNode result = document.read(jsonPathExpression);
        if (result != null) {
            // A path with no match gives an empty list here; null comes back only when the read
            // itself returns null.
            List<T> objects = new ArrayList<>();
            // Conversion keeps match order, so a path that matches the values 1, 2 and 3 yields
            // the list [1, 2, 3].
            result.forEach(node -> objects.add(transform.apply(node)));
            return objects;
        }
        return null;
    }

    @Override
    public List<String> getStringList(String jsonPathExpression) {
        return getList(jsonPathExpression, JsonNode::asText);
    }

    @Override
    public List<Boolean> getBooleanList(String jsonPathExpression) {
        return getList(jsonPathExpression, JsonNode::asBoolean);
    }

    @Override
    public List<Long> getLongList(String jsonPathExpression) {
        return getList(jsonPathExpression, JsonNode::asLong);
    }

    @Override
    public List<Integer> getIntegerList(String jsonPathExpression) {
        return getList(jsonPathExpression, JsonNode::asInt);
    }

    @Override
    public List<Double> getDoubleList(String jsonPathExpression) {
        return getList(jsonPathExpression, JsonNode::asDouble);
    }

    @Override
    public List<JsonNode> getJsonNodeList(String jsonPathExpression) {
        return getList(jsonPathExpression, Function.identity());
    }
}
