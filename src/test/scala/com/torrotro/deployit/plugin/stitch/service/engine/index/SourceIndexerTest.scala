/*
 * Syncs git sources into the rule tables through the shared server. One test shows that a sync
 * replaces only one branch's rows and drops namespaces no rule uses any more. The other shows that
 * a source which cannot be fetched ends as FAILED, with its reason and an end date.
 */
package com.torrotro.deployit.plugin.stitch.service.engine.index

import com.torrotro.deployit.core.StitchTestServer._
import com.torrotro.deployit.plugin.stitch.dao.NamespaceRepository
import com.torrotro.deployit.plugin.stitch.dao.jpa.RuleRepository
import com.torrotro.deployit.plugin.stitch.model.ci.GitSource
import com.torrotro.deployit.plugin.stitch.service.DefaultGitService
import com.torrotro.deployit.repository.RepositoryService
import org.eclipse.jgit.api.Git
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.springframework.data.domain.Pageable

import scala.jdk.CollectionConverters._

class SourceIndexerTest {
  private def indexer = context.getBean(classOf[SourceIndexer])

  /**
   * Created through the RepositoryService bean, so the source gets its internal id, which
   * ruleNames then searches by.
   */
  private def source(id: String, url: String) = {
    val source = new GitSource
    source.id = id
    source.url = url
    context.getBean(classOf[RepositoryService]).create(source)
  }

  /**
   * Turns "namespace:name" pairs into one YAML text of minimal Rule documents joined by "---". For
   * example, "old:first" gives namespace old and name first.
   */
  private def rules(namespacesAndNames: String*) = namespacesAndNames.map(_.split(":")).map { case Array(namespace, name) =>
    s"kind: Rule\nmetadata: {namespace: $namespace, name: $name}\nspec:\n  conditions: {type: none}\n  processor: []\n"
  }.mkString("---\n")

  /**
   * Gives the unique names of one source's rules on one branch, read in a transaction. The
   * assertions use null for main and "cs" for the branch.
   */
  private def ruleNames(sourceId: Int, branchName: String) = inTransaction {
    context.getBean(classOf[RuleRepository]).search(branchName, sourceId, null, "", Pageable.unpaged())
      .getContent.asScala.map(_.getUniqueName).toSet
  }

  @Test
  def resyncReplacesThatBranchsRowsOnlyAndDropsUnusedNamespaces(): Unit = {
    val origin = repo("resync", "a.yaml" -> rules("old:first", "gone:x"))
    val gitSource = source("Applications/resync", s"file://${origin.getRepository.getWorkTree}")
    indexer.sync(gitSource)
    // Opens the indexer's own clone, makes branch cs from origin/main with only old:first, and
    // switches back to main. Syncing cs then leaves main's rows as they were.
    val clone = Git.open(context.getBean(classOf[DefaultGitService]).clonePath(gitSource).toFile)
    clone.checkout().setCreateBranch(true).setName("cs").setStartPoint("origin/main").call()
    commit(clone, "a.yaml" -> rules("old:first"))
    clone.checkout().setName("main").call()
    assertEquals("SUCCESS", indexer.sync(gitSource, Some("cs")).status)
    assertEquals(Set("old:first", "gone:x"), ruleNames(gitSource.internalId, null))

    // A new commit on origin's main: the next sync must replace main's rows with new:second and
    // keep cs's old:first.
    commit(origin, "a.yaml" -> rules("new:second"))
    val state = indexer.sync(gitSource)
    assertEquals("SUCCESS", state.status)
    assertEquals(Some(origin.getRepository.resolve("HEAD").getName), state.commitHash)
    assertEquals(Some("Ann"), state.commitAuthor)
    assertEquals(Set("new:second"), ruleNames(gitSource.internalId, null))
    assertEquals(Set("old:first"), ruleNames(gitSource.internalId, "cs"))
    inTransaction {
      val namespaces = context.getBean(classOf[NamespaceRepository])
      // No rule uses namespace gone any more, so it is dropped; old stays because the cs rule
      // still uses it.
      assertEquals(None, namespaces.get("gone"))
      assertTrue(namespaces.get("old").isDefined)
    }
  }

  @Test
  def sourceThatCannotBeFetchedEndsFailedWithItsReason(): Unit = {
    // The URL points at a folder that was never created, so fetching fails and the reason names
    // that path.
    val state = indexer.sync(source("Applications/missing", s"file://${work.resolve("no-such-repo")}"))
    assertEquals("FAILED", state.status)
    assertTrue(state.reason.exists(_.contains("no-such-repo")), state.reason.toString)
    assertTrue(state.endDate.isDefined)
  }
}
