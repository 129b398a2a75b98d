/*
 * Exercises change sets end to end through the shared test server. A bare git remote is seeded
 * with one rule on main, and the tests save rules onto feature branches, validate new and updated
 * files, publish, delete, dry-run a branch and check permissions. The companion object creates the
 * remote and registers and syncs the source lazily, so the first test that touches source pays for
 * the setup. Each test uses its own branch name, which keeps one test's rows out of another's
 * assertions.
 */
package com.torrotro.deployit.core

import com.fasterxml.jackson.databind.ObjectMapper
import com.torrotro.deployit.core.StitchTestServer._
import com.torrotro.deployit.plugin.stitch.model.ci.GitSource
import com.torrotro.deployit.plugin.stitch.service.DefaultGitService
import com.torrotro.deployit.plugin.stitch.service.engine.index.SourceIndexer
import com.torrotro.deployit.repository.RepositoryService
import org.eclipse.jgit.api.Git
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

object ChangeSetTest {
  val SourceId = "Applications/changes"
  /**
   * Bare, with main as the initial branch, so pushing the work repository's main creates that
   * branch in it.
   */
  lazy val remote: Git = Git.init().setBare(true).setInitialBranch("main").setDirectory(work.resolve("changes.git").toFile).call()
  lazy val source: GitSource = {
    // Pushing before the source is created means the first sync already finds main-rule on main.
    repo("changes-work", "rules/main.yaml" -> "kind: Rule\nmetadata: {namespace: cs, name: main-rule}\nspec:\n  conditions: {type: none}\n")
      .push().setRemote(s"file://${remote.getRepository.getDirectory}").add("main").call()
    val source = new GitSource
    source.id = SourceId
    source.url = s"file://${remote.getRepository.getDirectory}"
    // Create, then sync: every test relies on main-rule being indexed before it runs.
    context.getBean(classOf[RepositoryService]).create(source)
    context.getBean(classOf[SourceIndexer]).sync(source)
    source
  }
}

class ChangeSetTest {
  import ChangeSetTest._

  private def file(branch: String, fileName: String, content: String) =
    // The YAML is JSON-encoded by ObjectMapper so its newlines and quotes survive inside the
    // request body.
    s"""{"sourceId": "${source.id}", "branchName": "$branch", "fileName": "$fileName", "content": ${new ObjectMapper().writeValueAsString(content)}, "commitMessage": "Save $fileName"}"""

  /**
   * A rule with one groovy processor whose script is '1'; tests make variants by replacing words
   * in this text.
   */
  private def rule(name: String) = s"kind: Rule\nmetadata: {namespace: cs, name: $name}\nspec:\n  conditions: {type: none}\n  processor:\n    - type: groovy\n      parameters: {script: '1'}\n"

  private def save(branch: String, name: String) = call("POST", "/stitch/rules", file(branch, s"rules/$name.yaml", rule(name)))

  private def hasBranch(branch: String) =
    // Looks in the server's clone of the source, not in the bare remote.
    Git.open(context.getBean(classOf[DefaultGitService]).clonePath(source).toFile).getRepository.findRef(s"refs/heads/$branch") != null

  @Test
  def savesIntoAChangeSetAndListsItsRulesAndBranches(): Unit = {
    assertEquals(204, save("feature-save", "saved").statusCode)
    val rules = call("GET", s"/stitch/rules/$SourceId/feature-save").body
    // The branch listing includes the main rule as well as the branch's own rule.
    assertTrue(rules.contains("\"name\":\"saved\"") && rules.contains("\"name\":\"main-rule\""), rules)
    // The listing without a source and branch does not show rules saved only on a branch.
    assertFalse(call("GET", "/stitch/rules?namePattern=saved").body.contains("saved"))
    // Only feature-save contains "save" among this class's branch names, so the filtered list has
    // exactly one entry.
    assertEquals("[\"feature-save\"]", call("GET", s"/stitch/change-set/branches/source/$SourceId?namePattern=save").body)
  }

  @Test
  def validatesNewAndUpdatedFilesOnTheBranch(): Unit = {
    assertEquals(204, call("POST", "/stitch/rules/file/validate/create", file("feature-validate", "rules/new.yaml", rule("new"))).statusCode)
    val exists = call("POST", "/stitch/rules/file/validate/create", file("feature-validate", "rules/main.yaml", rule("new")))
    // A create is refused when the file already exists on the branch, even when it came from main.
    assertEquals((400, "File rules/main.yaml already exists on branch feature-validate"), (exists.statusCode, exists.body))
    val invalid = call("POST", "/stitch/rules/file/validate/create", file("feature-validate", "rules/new.yaml", "kind: Job"))
    // Parser errors come back as the body text, in the file-and-document form that
    // StitchFileParser.read builds.
    assertEquals((400, "rules/new.yaml, document 1: unknown kind [Job]"), (invalid.statusCode, invalid.body))
    val update = call("POST", "/stitch/rules/file/validate/update", file("feature-validate", "rules/main.yaml", rule("changed")))
    // An update answers with the file's current content as sourceContent.
    assertTrue(update.body.contains("\"sourceContent\":\"kind: Rule\\nmetadata: {namespace: cs, name: main-rule}"), update.body)
    // Updating a file that does not exist on the branch is refused.
    assertEquals(400, call("POST", "/stitch/rules/file/validate/update", file("feature-validate", "rules/none.yaml", rule("x"))).statusCode)
  }

  @Test
  def refusedSaveLeavesNoBranchAndNoRows(): Unit = {
    val refused = call("POST", "/stitch/rules", file("feature-refused", "rules/bad.yaml", rule("bad").replace("groovy", "nope")))
    // Replacing groovy with nope gives an unknown type; this message names the rule as
    // namespace:name instead of a document number.
    assertEquals((400, "rules/bad.yaml, Rule cs:bad: unknown processor type [nope]"), (refused.statusCode, refused.body))
    // A refused save creates neither the branch nor any indexed rows.
    assertFalse(hasBranch("feature-refused"))
    assertEquals("[]", call("GET", s"/stitch/rules/$SourceId/feature-refused").body)
  }

  @Test
  def publishLandsTheCommitInTheBareRemote(): Unit = {
    save("feature-publish", "published")
    val response = call("POST", s"/stitch/change-set/publish/$SourceId/feature-publish")
    assertEquals(200, response.statusCode, response.body)
    // The answered commitId must equal the tip of the branch in the bare remote.
    val commit = remote.getRepository.resolve("refs/heads/feature-publish").getName
    assertTrue(response.body.contains(s""""commitId":"$commit""""), response.body)
  }

  @Test
  def deletingAChangeSetRemovesOnlyThatBranchsRows(): Unit = {
    save("feature-delete", "deleted")
    save("feature-kept", "kept")
    assertEquals(204, call("DELETE", s"/stitch/change-set/$SourceId/feature-delete").statusCode)
    assertFalse(hasBranch("feature-delete"))
    assertEquals("[]", call("GET", s"/stitch/rules/$SourceId/feature-delete").body)
    assertTrue(call("GET", s"/stitch/rules/$SourceId/feature-kept").body.contains("\"name\":\"kept\""))
    // Rules from main survive the deletion of a branch.
    assertTrue(call("GET", "/stitch/rules?namePattern=main-rule").body.contains("main-rule"))
    assertFalse(call("GET", s"/stitch/change-set/branches/source/$SourceId").body.contains("feature-delete"))
  }

  @Test
  def dryRunWithAChangeSetAppliesThatBranchsRulesAndMainMacros(): Unit = {
    // The condition becomes type: k8s.Resources so the rule matches the deployed below. The script
    // replaces '1'. A demo:set-replicas processor from main is appended.
    val script = "document.set('$.image', 'cs')"
    call("POST", "/stitch/rules", file("feature-dry", "rules/dry.yaml",
      rule("dry").replace("type: none", "type: k8s.Resources").replace("'1'", s"\"$script\"") + "    - type: demo:set-replicas\n"))
    val deployed = """{"name": "web", "type": "k8s.Resources", "fileName": "web.json", "file": "{\"image\": \"web\", \"spec\": {\"replicas\": 0}}"}"""
    val response = call("POST", "/stitch/dry-run",
      s"""{"changeSet": {"sourceId": "$SourceId", "branchName": "feature-dry"}, "deployment": {"deployeds": [$deployed]}}""")
    val output = new ObjectMapper().readTree(response.body).at("/deployeds/0/output").asText
    assertEquals("cs", new ObjectMapper().readTree(output).path("image").asText, response.body)
    // replicas going from 0 to 1 shows that the processor from main ran as well as the branch's
    // script.
    assertEquals(1, new ObjectMapper().readTree(output).at("/spec/replicas").asInt, response.body)
  }

  @Test
  def permissionThatIsNotGrantedAnswers403(): Unit = {
    // Permissions come from a system property; the finally block removes it so later tests do not
    // inherit it.
    sys.props("stitch.permissions") = "stitch#view,read"
    try {
      assertEquals(200, call("GET", s"/stitch/change-set/branches/source/$SourceId").statusCode)
      // With stitch#view and read, listing branches is allowed but saving answers 403.
      assertEquals(403, save("feature-denied", "denied").statusCode)
      sys.props("stitch.permissions") = "read"
      // With only read, listing namespaces also answers 403.
      assertEquals(403, call("GET", "/stitch/namespaces").statusCode)
    } finally sys.props -= "stitch.permissions"
  }
}
