/*
 * Parses multi-document YAML files into rules and macros. parse gives each document's character
 * range in the file and the macro's parameters as text, and throws if any document is bad. read
 * keeps the good documents and gives one error per bad document, naming the file and the 1-based
 * document number.
 */
package com.torrotro.deployit.plugin.stitch.service.engine.index.crawler.parser

import com.torrotro.deployit.engine.spi.exception.DeployitException
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class StitchFileParserTest {
  /**
   * A content lookup that gives null for any file, so no external file is read.
   */
  private val noContent = (_: String, _: String, _: String) => null

  @Test
  def givesTheSnippetRangeOfEachDocument(): Unit = {
    val first = "kind: Rule\nmetadata: {namespace: a, name: r}\n"
    val second = "kind: Macro\nmetadata: {namespace: a, name: m}\nspec:\n  parameters: {x: '1', y: [a]}\n"
    // The first document holds only a comment and yields nothing. The ranges cover each document's
    // text without the "---" lines.
    val text = s"# rules of team a\n---\n$first---\n$second"
    val List(rule, stitchMacro) = StitchFileParser.parse("f.yaml", text, noContent)
    assertEquals(first, text.substring(rule.range.start, rule.range.end))
    assertEquals(second, text.substring(stitchMacro.range.start, stitchMacro.range.end))
    // A scalar parameter keeps its text; a list is given as JSON.
    assertEquals(List("x" -> "1", "y" -> "[\"a\"]"), stitchMacro.parameters)
  }

  @Test
  def refusesUnknownKindAndMissingNamesNamingFileAndDocument(): Unit = {
    val text = "kind: Rule\nmetadata: {namespace: a, name: r}\n---\nkind: Job\nmetadata: {namespace: a, name: j}\n---\nkind: Rule\nmetadata: {name: r}\n"
    val (documents, errors) = StitchFileParser.read("f.yaml", text, noContent)
    assertEquals(List("r"), documents.map(_.name))
    // Document 2 has the unknown kind Job, and document 3 lacks a namespace, so only the first
    // rule r is kept.
    assertEquals(List("f.yaml, document 2: unknown kind [Job]", "f.yaml, document 3: missing namespace"), errors)
    assertThrows(classOf[DeployitException], () => StitchFileParser.parse("f.yaml", text, noContent))
  }
}
