/*
 * Parses YAML files (yaml, yml) and JSON files (json) into Jackson trees; each Spring component
 * declares the extensions it serves and hands the stream to its mapper's readTree.
 */
package com.torrotro.deployit.plugin.stitch.service.engine.format.input.adapter

import java.io.InputStream

import com.fasterxml.jackson.databind.{JsonNode, ObjectMapper}
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper
import org.springframework.stereotype.Component

class JacksonInputAdapter(mapper: ObjectMapper, formats: String*) extends InputAdapter {
  /**
   * Set.of rejects duplicate formats with an IllegalArgumentException.
   */
  override def getFileFormats: java.util.Set[String] = java.util.Set.of(formats: _*)

  override def convert(input: InputStream): JsonNode = mapper.readTree(input)
}

@Component
class YamlInputAdapter extends JacksonInputAdapter(new YAMLMapper(), "yaml", "yml")

@Component
class JsonInputAdapter extends JacksonInputAdapter(new ObjectMapper(), "json")
