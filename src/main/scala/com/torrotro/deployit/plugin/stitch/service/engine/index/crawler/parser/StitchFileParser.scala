/*
 * Splits a stitch file into YAML documents and parses each one with Jackson. It checks kind,
 * namespace and name before building a StitchDocument with conditions, parameters and processors.
 * read returns good documents and per-document error messages side by side, so one bad document
 * does not hide the others; parse throws every message at once. Each processor parameter's content
 * comes from the caller's contentOf, called with the processor type, the parameter key and the
 * parameter's stored text.
 */
package com.torrotro.deployit.plugin.stitch.service.engine.index.crawler.parser

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper
import com.torrotro.deployit.engine.spi.exception.DeployitException
import com.torrotro.deployit.plugin.stitch.service.engine.index.dto.{ProcessorDto, ProcessorParameterDto}

import scala.jdk.CollectionConverters._
import scala.util.{Failure, Success, Try}

/**
 * One Rule or Macro document of a stitch file.
 */
case class StitchDocument(kind: String, namespace: String, name: String, description: Option[String], range: SnippetRange,
                          conditions: List[(String, String)], parameters: List[(String, String)], processors: List[ProcessorDto])

/**
 * Reads stitch files: YAML documents split by lines that are exactly ---; a part of only comments is no document.
 */
object StitchFileParser {
  private val yaml = new YAMLMapper()

  /**
   * contentOf(processorType, parameterName, value) gives a parameter's file content, or null when it has none.
   * Returns the documents read and an error for each document that could not be, naming the file and document.
   */
  def read(fileName: String, text: String, contentOf: (String, String, String) => String): (List[StitchDocument], List[String]) = {
    // Numbering counts only documents left after blank and comment-only parts are dropped. So
    // "document 2" is the second real document, not the second split.
    val results = ranges(text).zipWithIndex.map { case (range, index) =>
      val where = s"$fileName, document ${index + 1}"
      Try(yaml.readTree(text.substring(range.start, range.end))) match {
        case Failure(e) => Left(s"$where: ${e.getMessage}")
        case Success(node) => document(where, node, range, contentOf)
      }
    }
    (results.collect { case Right(document) => document }, results.collect { case Left(error) => error })
  }

  def parse(fileName: String, text: String, contentOf: (String, String, String) => String): List[StitchDocument] = {
    val (documents, errors) = read(fileName, text, contentOf)
    // A single bad document fails the whole file; the messages are joined by newlines in document
    // order.
    if (errors.nonEmpty) throw new DeployitException(errors.mkString("\n"))
    documents
  }

  def ranges(text: String): List[SnippetRange] = {
    val separators = "(?m)^---\r?$".r.findAllMatchIn(text).toList
    // The regex consumes an optional \r, so m.end sits on the newline and +1 skips it. Example:
    // for "a\n---\nb" the match spans 2 to 5, giving ranges [0,2) and [6,7). The min clamps the
    // start when the file ends in "---" with no newline.
    val starts = 0 :: separators.map(m => math.min(m.end + 1, text.length))
    val ends = separators.map(_.start) :+ text.length
    // Empty, blank or #-comment-only parts are dropped. A file that opens with "---" therefore
    // yields no empty first document.
    starts.zip(ends).map { case (start, end) => SnippetRange(start, end) }
      .filterNot(r => text.substring(r.start, r.end).linesIterator.forall(line => line.isBlank || line.trim.startsWith("#")))
  }

  private def document(where: String, node: JsonNode, range: SnippetRange, contentOf: (String, String, String) => String) = {
    val kind = text(node.path("kind"))
    val namespace = text(node.at("/metadata/namespace"))
    val name = text(node.at("/metadata/name"))
    // Checks run in the order kind, kind value, namespace, name, and only the first failure is
    // reported.
    if (kind.isEmpty) Left(s"$where: missing kind")
    else if (kind.get != "Rule" && kind.get != "Macro") Left(s"$where: unknown kind [${kind.get}]")
    else if (namespace.isEmpty) Left(s"$where: missing namespace")
    else if (name.isEmpty) Left(s"$where: missing name")
    else Right(StitchDocument(kind.get, namespace.get, name.get, text(node.at("/metadata/description")), range,
      fields(node.at("/spec/conditions")).map { case (k, v) => k -> v.asText },
      fields(node.at("/spec/parameters")).map { case (k, v) => k -> ProcessorParameterDto.valueText(v) },
      node.at("/spec/processor").elements().asScala.toList.map { processor =>
        // path on an absent key gives a missing node whose asText is "", so a processor without a
        // type gets an empty type here.
        val processorType = processor.path("type").asText
        ProcessorDto(processorType, text(processor.path("description")).orNull, number(processor.path("phase")), number(processor.path("weight")),
          text(processor.at("/merge/type")), text(processor.at("/merge/path")),
          fields(processor.path("parameters")).map { case (key, value) =>
            // The parameter is built with null content first so that its valueText can be handed
            // to contentOf. That text is a scalar's text, or JSON for an object or list.
            val parameter = ProcessorParameterDto(key, value, null)
            parameter.copy(content = contentOf(processorType, key, parameter.valueText))
          })
      }))
  }

  /**
   * Only non-null scalar nodes with non-empty text give Some; missing, null, object and array
   * nodes give None.
   */
  private def text(node: JsonNode): Option[String] = Option(node).filter(n => n.isValueNode && !n.isNull).map(_.asText).filter(_.nonEmpty)

  /**
   * Only numeric nodes count, so a phase written as the string "2" gives None. asInt truncates a
   * decimal, so 1.7 gives 1.
   */
  private def number(node: JsonNode): Option[Integer] = Option(node).filter(_.isNumber).map(n => Integer.valueOf(n.asInt))

  /**
   * Only object nodes have fields, so a missing or scalar node gives an empty list.
   */
  private def fields(node: JsonNode): List[(String, JsonNode)] = node.fields().asScala.map(e => e.getKey -> e.getValue).toList
}
