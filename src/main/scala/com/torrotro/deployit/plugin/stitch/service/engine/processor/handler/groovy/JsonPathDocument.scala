/*
 * Gives Groovy scripts a JsonPath view of a Jackson tree. Reads convert matches into the requested
 * Java type, and mutators change a private deep copy and return this so calls can chain. Every
 * JsonPath call goes through configurations built on one Jackson mapper. Values from scripts are
 * therefore turned into JsonNodes before they are stored, and Groovy interpolated strings become
 * plain text.
 */
package com.torrotro.deployit.plugin.stitch.service.engine.processor.handler.groovy

import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer
import com.fasterxml.jackson.databind.{JsonNode, ObjectMapper}
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper
import com.jayway.jsonpath.spi.json.JacksonJsonNodeJsonProvider
import com.jayway.jsonpath.{Configuration, JsonPath, Option => PathOption}
import groovy.lang.GString

import scala.jdk.CollectionConverters._

/**
 * A Document over a copy of the given tree; the mutators change that copy.
 */
class JsonPathDocument(node: JsonNode) extends Document {
  import JsonPathDocument._

  /**
   * The deep copy keeps the caller's tree unchanged; getDocument hands back this copy in its
   * current state.
   */
  private val context = JsonPath.using(configuration).parse(node.deepCopy[JsonNode]())

  override def getDocument: JsonNode = context.json[JsonNode]()

  override def readValue[T](expr: String, aClass: Class[T]): T = mapper.convertValue(context.read[JsonNode](expr), aClass)

  override def readValues[T](expr: String, aClass: Class[T]): java.util.List[T] =
    // ALWAYS_RETURN_LIST yields an array even for a definite path, so '$.spec.image' gives a
    // one-element list. The context is re-parsed over the current tree, so earlier mutations are
    // seen.
    JsonPath.using(listConfiguration).parse(getDocument).read[ArrayNode](expr).asScala.map(mapper.convertValue(_, aClass)).toList.asJava

  override def readPaths(expr: String): java.util.List[String] =
    // AS_PATH_LIST returns the matched locations in bracket notation, such as $['spec']['image'],
    // rather than their values.
    JsonPath.using(pathConfiguration).parse(getDocument).read[ArrayNode](expr).asScala.map(_.asText).toList.asJava

  override def set(expr: String, newValue: Any): Document = { context.set(expr, tree(newValue)); this }

  override def map(expr: String, mapFunction: MapFunction): Document = {
    // The script receives the current value as a plain Java object such as a map, list, number or
    // string. Its result is turned back into a node before JsonPath stores it.
    context.map(expr, (current: Any, _: Configuration) => tree(mapFunction.map(mapper.convertValue(current, classOf[Object]))))
    this
  }

  override def delete(expr: String): Document = { context.delete(expr); this }

  override def add(expr: String, newValue: Any): Document = { context.add(expr, tree(newValue)); this }

  override def put(expr: String, key: String, value: Any): Document = { context.put(expr, key, tree(value)); this }

  override def renameKey(expr: String, oldKey: String, newKey: String): Document = { context.renameKey(expr, oldKey, newKey); this }

  override def asMap(): java.util.Map[String, AnyRef] = mapper.convertValue(getDocument, classOf[java.util.Map[String, AnyRef]])

  override def asJson(): String = mapper.writeValueAsString(getDocument)

  override def asYaml(): String = yamlMapper.writeValueAsString(getDocument)

  override def getMutatedDocument: Document = this
}

object JsonPathDocument {
  /** Groovy's interpolated strings are written as their text. */
  private val mapper = new ObjectMapper().registerModule(new SimpleModule().addSerializer(classOf[GString], ToStringSerializer.instance))
  private val yamlMapper = new YAMLMapper()
  private val configuration = Configuration.builder().jsonProvider(new JacksonJsonNodeJsonProvider(mapper)).build()
  /**
   * addOptions returns a new Configuration, so the base configuration used by context stays
   * without these options.
   */
  private val listConfiguration = configuration.addOptions(PathOption.ALWAYS_RETURN_LIST)
  private val pathConfiguration = configuration.addOptions(PathOption.AS_PATH_LIST)

  private def tree(value: Any): JsonNode = mapper.valueToTree[JsonNode](value)
}
