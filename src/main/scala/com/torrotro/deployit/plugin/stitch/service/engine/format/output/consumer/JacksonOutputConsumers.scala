/*
 * Writes Jackson trees back as pretty-printed YAML or JSON, each component declaring the
 * extensions it serves. YAML output leaves out the leading document marker and quotes strings only
 * where needed. Strings that look like numbers keep their quotes, so a value such as "08" reads
 * back as text.
 */
package com.torrotro.deployit.plugin.stitch.service.engine.format.output.consumer

import java.io.OutputStream

import com.fasterxml.jackson.databind.{JsonNode, ObjectMapper}
import com.fasterxml.jackson.dataformat.yaml.{YAMLGenerator, YAMLMapper}
import org.springframework.stereotype.Component

class JacksonOutputConsumer(mapper: ObjectMapper, formats: String*) extends OutputConsumer {
  override def getFileFormats: java.util.Set[String] = java.util.Set.of(formats: _*)

  /**
   * A new pretty-printing writer is made on every call; the mapper itself is left unchanged.
   */
  override def write(output: JsonNode, outputStream: OutputStream): Unit = mapper.writerWithDefaultPrettyPrinter().writeValue(outputStream, output)
}

@Component
class YamlOutputConsumer extends JacksonOutputConsumer(YAMLMapper.builder().disable(YAMLGenerator.Feature.WRITE_DOC_START_MARKER)
  .enable(YAMLGenerator.Feature.MINIMIZE_QUOTES).enable(YAMLGenerator.Feature.ALWAYS_QUOTE_NUMBERS_AS_STRINGS).build(), "yaml", "yml")

@Component
class JsonOutputConsumer extends JacksonOutputConsumer(new ObjectMapper(), "json")
