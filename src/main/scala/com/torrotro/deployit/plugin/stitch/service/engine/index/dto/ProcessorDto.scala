package com.torrotro.deployit.plugin.stitch.service.engine.index.dto

import com.fasterxml.jackson.databind.JsonNode

import scala.jdk.CollectionConverters._

/**
 * A processor as read from a stitch file; content is the file content of the handler's file parameter.
 */
case class ProcessorDto(`type`: String, description: String, phase: Option[Integer], weight: Option[Integer],
                        mergeType: Option[String], mergePath: Option[String], parameters: List[ProcessorParameterDto])
  extends StitchProcessorDto {
  override def getProcessorParameters: java.util.List[ProcessorParameterDto] = parameters.asJava

  override def describeAsString(): String = s"Processor with type [${`type`}]"
}

case class ProcessorParameterDto(name: String, value: JsonNode, content: String) extends StitchProcessorParameterDto {
  override def getName: String = name

  override def getValue: JsonNode = value

  override def getContent: String = content

  def valueText: String = ProcessorParameterDto.valueText(value)
}

object ProcessorParameterDto {
  /** A value as stored: scalars as their text, objects and lists as JSON. */
  def valueText(value: JsonNode): String = if (value.isValueNode) value.asText else value.toString
}
