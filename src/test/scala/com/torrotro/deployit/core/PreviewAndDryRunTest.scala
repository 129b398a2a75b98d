/*
 * Drives the preview, dry-run, validate and diff endpoints of the shared test server with JSON,
 * XML and YAML bodies. Preview applies the rules already synced into the server; dry run takes
 * rule YAML in the request. Both answer, for each deployed, with its output text and the
 * invocations of rules and processors. DeployedInfoResolver sits under com.torrotro, so the groovy
 * handler's classpath scan binds it as deployedInfo.
 */
package com.torrotro.deployit.core

import com.fasterxml.jackson.databind.{JsonNode, ObjectMapper}
import com.torrotro.deployit.core.StitchTestServer.call
import com.torrotro.deployit.plugin.stitch.service.engine.context.{DeploymentContext, InputContext}
import com.torrotro.deployit.plugin.stitch.service.engine.processor.handler.expression.annotation.ExpressionUtility
import com.torrotro.deployit.plugin.stitch.service.engine.processor.handler.expression.resolver.AbstractContextResolver
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

/** A resolver as a plug-in hands one in: the groovy scripts see it as the variable deployedInfo. */
@ExpressionUtility("deployedInfo")
class DeployedInfoResolver(deploymentContext: DeploymentContext, inputContext: InputContext)
  extends AbstractContextResolver(deploymentContext, inputContext) {
  /**
   * For the web deployed this gives web@web:1, as the dry-run test asserts.
   */
  def describe(): String = s"${getDeploymentContext.getDeployed.getName}@${getInputContext.getStringValue("$.spec.image")}"
}

class PreviewAndDryRunTest {
  private val mapper = new ObjectMapper()

  private def deployed(name: String, deployedType: String, file: String) =
    // The file text is JSON-encoded so its newlines and quotes stay intact inside the body.
    s"""{"name": "$name", "type": "$deployedType", "fileName": "$name.yaml", "file": ${mapper.writeValueAsString(file)}}"""

  /**
   * port is quoted so that it stays a string; the preview test checks that it is still text after
   * the rules run.
   */
  private val web = deployed("web", "k8s.Resources", "kind: Service\nmetadata: {name: web}\nspec:\n  replicas: 1\n  image: web:1\n  order: []\n  port: \"8080\"\n")
  private val other = deployed("other", "k8s.Other", "a: 1\n")
  private def deployment(deployeds: String*) = s"""{"deployedApplication": {"name": "app"}, "deployeds": [${deployeds.mkString(",")}]}"""

  private def post(path: String, body: String, status: Int = 200): JsonNode = {
    val response = call("POST", path, body)
    assertEquals(status, response.statusCode, response.body)
    // Error bodies are plain text, so they are wrapped as a text node and callers can use asText
    // either way.
    if (status == 200) mapper.readTree(response.body) else mapper.getNodeFactory.textNode(response.body)
  }

  /**
   * Output fields carry YAML as text; this parses that text back into a tree.
   */
  private def yaml(node: JsonNode) = new ObjectMapper(new com.fasterxml.jackson.dataformat.yaml.YAMLFactory()).readTree(node.asText)

  private def dryRun(rules: String, path: String = "/stitch/dry-run", status: Int = 200) =
    post(path, s"""{"stitchRulesYaml": [${mapper.writeValueAsString(rules)}], "deployment": ${deployment(web)}}""", status)

  private def rule(name: String, processors: String) = s"kind: Rule\nmetadata: {namespace: dry, name: $name}\nspec:\n  processor:\n$processors"

  private def groovy(script: String, extra: String = "") =
    // extra lines go between type and parameters, for phase, weight or merge, indented at the
    // processor's field level.
    s"    - type: groovy\n$extra      parameters: {script: ${mapper.writeValueAsString(script)}}\n"

  @Test
  def previewAppliesMatchingMainRulesWithMacroDefaultsOverlaidByTheCall(): Unit = {
    // Deployeds come back in request order, so web is first and other second.
    val List(webPreview, otherPreview) = List(0, 1).map(post("/stitch/preview", deployment(web, other)).path("deployeds").get(_))
    val output = yaml(webPreview.path("output"))
    // The label, replicas 3 and kind come from the synced rules, while image and the quoted port
    // pass through unchanged.
    assertEquals("platform", output.at("/metadata/labels/team").asText)
    assertEquals(3, output.at("/spec/replicas").asInt)
    assertEquals("Deployment", output.at("/spec/kind").asText)
    assertEquals("web:1", output.at("/spec/image").asText)
    assertEquals("8080", output.at("/spec/port").textValue)
    assertEquals("demo:add-label", webPreview.at("/invocations/0/rule").asText)
    // other has type k8s.Other, so no invocation is listed for it.
    assertEquals(0, otherPreview.path("invocations").size)
  }

  @Test
  def previewTakesAndGivesXmlWhenNoTypeIsAsked(): Unit = {
    // An XML body with no requested type gets an XML answer, and nested deployeds elements carry
    // the list.
    val response = call("POST", "/stitch/preview", "<deployment><deployeds><deployeds><name>web</name><type>k8s.Resources</type>" +
      "<fileName>web.yaml</fileName><file>metadata: {}\nspec: {replicas: 1}\n</file></deployeds></deployeds></deployment>", List("Content-Type", "application/xml"))
    assertTrue(response.headers.firstValue("Content-Type").get.startsWith("application/xml"), response.body)
    assertTrue(response.body.contains("<rule>demo:add-label</rule>") && response.body.contains("replicas: 3"), response.body)
  }

  @Test
  def previewNamesTheDeployedWhoseFileDoesNotParse(): Unit =
    assertTrue(post("/stitch/preview", deployment(deployed("bad", "k8s.Other", "a: [1"), web), 400).asText.startsWith("Deployed bad: "))

  @Test
  def previewOfOneProcessorGivesItsInputOutputAndDiff(): Unit = {
    // The id is taken from a preview; the second processor of web's first invocation is the one
    // that changes replicas from 1 to 3.
    val processorId = post("/stitch/preview", deployment(web)).at("/deployeds/0/invocations/0/processors/1/id").asText
    val view = post(s"/stitch/preview/web/invocation/0/processor/$processorId", deployment(web))
    assertEquals(1, yaml(view.path("input")).at("/spec/replicas").asInt)
    assertEquals(3, yaml(view.path("output")).at("/spec/replicas").asInt)
    assertTrue(view.path("diff").asText.contains("-  replicas: 1\n+  replicas: 3"), view.path("diff").asText)
    // web has no invocation 1, so the same processor id answers 404.
    post(s"/stitch/preview/web/invocation/1/processor/$processorId", deployment(web), 404)
  }

  @Test
  def evaluateTellsWhetherAnyRuleApplies(): Unit = {
    assertTrue(post("/stitch/preview/evaluate", deployment(web, other)).path("hasStitchPreview").asBoolean)
    // With only other, which no rule matches, hasStitchPreview is false.
    assertFalse(post("/stitch/preview/evaluate", deployment(other)).path("hasStitchPreview").asBoolean)
  }

  @Test
  def validateGivesAMessageForEachInvalidProcessor(): Unit = {
    val messages = post("/stitch/dry-run/validate", mapper.writeValueAsString(java.util.List.of(
      rule("ok", groovy("1")), rule("bad", "    - type: nope\n" + groovy("def (")))))
    assertEquals(2, messages.size, messages.toString)
    assertEquals("stitchRulesYaml[1], Rule dry:bad: unknown processor type [nope]", messages.get(0).asText)
    assertTrue(messages.get(1).asText.contains("does not compile"))
  }

  @Test
  def dryRunFromYamlOrdersProcessorsMergesAtPathsAndSeesResolvers(): Unit = {
    // The expected order C, B, A shows phase 1 running before phase 2, and within phase 1 C, with
    // no weight, running before B, with weight 5.
    val result = dryRun(rule("a-order", groovy("document.add('$.spec.order', 'A')", "      phase: 2\n") +
      groovy("document.add('$.spec.order', 'B')", "      phase: 1\n      weight: 5\n") + groovy("document.add('$.spec.order', 'C')", "      phase: 1\n")) +
      "---\n" + rule("b-merge", groovy("document.delete('$.image')", "      merge: {type: overlay, path: $.spec}\n") +
      groovy("document.delete('$.replicas')", "      merge: {path: $.spec}\n") + groovy("document.put('$', 'who', \"${deployedInfo.describe()}\")")))
    val output = yaml(result.at("/deployeds/0/output"))
    assertEquals("[\"C\",\"B\",\"A\"]", output.at("/spec/order").toString)
    // The overlay processor at $.spec deleted image, yet image survives, while the replicas
    // deletion at $.spec is kept.
    assertEquals("web:1", output.at("/spec/image").asText)
    assertTrue(output.at("/spec/replicas").isMissingNode)
    // The resolver's result inside the GString is written into the document as plain text.
    assertEquals("web@web:1", output.path("who").asText)
  }

  @Test
  def dryRunOfOneProcessorFindsItByItsNameBasedId(): Unit = {
    val rules = rule("image", groovy("document.set('$.spec.image', 'web:2')"))
    val processorId = dryRun(rules).at("/deployeds/0/invocations/0/processors/0/id").asText
    // Two separate runs give the same id, because the id is built from names.
    assertEquals(processorId, dryRun(rules).at("/deployeds/0/invocations/0/processors/0/id").asText)
    // The one-processor route takes the same body at a path that names the deployed, the
    // invocation and the processor id.
    val view = dryRun(rules, s"/stitch/dry-run/web/invocation/0/processor/$processorId")
    assertEquals("web:2", yaml(view.path("output")).at("/spec/image").asText)
  }

  @Test
  def dryRunNamesTheRuleAndProcessorThatFail(): Unit = assertTrue(dryRun(rule("missing", groovy("document.set('$.nothing.here', 1)")), status = 400)
    .asText.startsWith("Deployed web, rule dry:missing, Processor "))

  @Test
  def dryRunRefusesAnUnknownProcessorType(): Unit =
    // Unknown types are caught before any deployed is processed, and the message points at the
    // list index of the YAML.
    assertEquals("stitchRulesYaml[0], Rule dry:x: unknown processor type [nope]", dryRun(rule("x", "    - type: nope\n"), status = 400).asText)

  @Test
  def diffGivesTheUnifiedDiffOfTwoTexts(): Unit =
    // The answer has input and output headers and one hunk covering both lines.
    assertEquals("--- input\n+++ output\n@@ -1,2 +1,2 @@\n a\n-b\n+c", call("POST", "/stitch/dry-run/diff", """{"input": "a\nb", "output": "a\nc"}""").body)
}
