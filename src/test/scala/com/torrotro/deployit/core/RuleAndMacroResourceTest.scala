/*
 * Checks the rule and macro REST resources against the shared test server. One helper finds an
 * item by name pattern, reads its YAML snippet, fetches the external files of its processor
 * parameters and expects 404 for an unknown id. The two tests run that helper, once for a rule and
 * once for a macro.
 */
package com.torrotro.deployit.core

import com.fasterxml.jackson.databind.{JsonNode, ObjectMapper}
import com.torrotro.deployit.core.StitchTestServer.call
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class RuleAndMacroResourceTest {
  private def get(path: String): JsonNode = {
    val response = call("GET", path)
    assertEquals(200, response.statusCode, response.body)
    new ObjectMapper().readTree(response.body)
  }

  private def listGetAndFiles(kind: String, name: String, snippetStart: String, fileName: String, fileContent: String): Unit = {
    // The name is sent in upper case, so the listing has to match names without regard to case.
    // With one result per page, an X-Total-Count of 1 shows that exactly one item matched in all.
    val list = call("GET", s"/stitch/$kind?namePattern=${name.toUpperCase}&order=name:asc&page=1&resultsPerPage=1")
    assertEquals("1", list.headers.firstValue("X-Total-Count").get)
    val item = new ObjectMapper().readTree(list.body).get(0)
    assertEquals(List(name, "demo"), List(item.path("name").asText, item.path("namespace").asText))
    val id = item.path("id").asText
    val content = get(s"/stitch/$kind/$id").path("content").asText
    // The content is only this document's snippet: it starts at its own kind line and holds no
    // "---" separator from the other document in the same YAML file.
    assertTrue(content.startsWith(snippetStart) && !content.contains("---"), content)
    val file = get(s"/stitch/$kind/$id/processors/parameters/files").get(0)
    assertEquals(List("script", fileName, fileContent), List(file.path("name").asText, file.path("path").asText, file.path("content").asText))
    assertEquals(404, call("GET", s"/stitch/$kind/00000000-0000-0000-0000-000000000000").statusCode)
  }

  @Test
  def listsReadsAndGivesExternalFilesOfRules(): Unit =
    // The rule's groovy step refers to scripts/label.groovy, so the listed file is that path, with
    // the script text committed there.
    listGetAndFiles("rules", "add-label", "kind: Rule\n", "scripts/label.groovy", StitchTestServer.LabelScript)

  @Test
  def listsReadsAndGivesExternalFilesOfMacros(): Unit = {
    val script = "document.set('$.replicas', parameters.replicas as Integer); document.put('$', 'kind', parameters.kind)"
    // The macro's script is written inline, so the file entry expected here has the script text as
    // both its path and its content.
    listGetAndFiles("macros", "set-replicas", "kind: Macro\n", script, script)
  }
}
