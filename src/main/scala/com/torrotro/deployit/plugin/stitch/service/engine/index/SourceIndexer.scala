/*
 * Indexes one branch of a git source into the stitch tables. sync fetches the clone, reads the
 * branch's files at its commit and parses those matching the source's file pattern, then replaces
 * every row of that source and branch with the parsed rules and macros. A sync-state row records
 * progress: it is marked SYNC before any work, then SUCCESS with the commit or FAILED with the
 * cause chain. Namespaces left without definitions are removed after each store.
 */
package com.torrotro.deployit.plugin.stitch.service.engine.index

import java.util.Date

import com.torrotro.deployit.plugin.stitch.dao._
import com.torrotro.deployit.plugin.stitch.dao.jpa._
import com.torrotro.deployit.plugin.stitch.dao.jpa.configuration.TransactionalStitchService
import com.torrotro.deployit.plugin.stitch.dao.jpa.parameters.{MacroProcessorParameterRepository, RuleProcessorParameterRepository}
import com.torrotro.deployit.plugin.stitch.model._
import com.torrotro.deployit.plugin.stitch.model.ci.GitSource
import com.torrotro.deployit.plugin.stitch.service.DefaultGitService
import com.torrotro.deployit.plugin.stitch.service.engine.index.crawler.parser.{StitchDocument, StitchFileParser}
import com.torrotro.deployit.plugin.stitch.service.engine.processor.ProcessorHandlerRegistry
import org.springframework.data.domain.Pageable
import org.springframework.stereotype.Service

import scala.jdk.CollectionConverters._
import scala.util.control.NonFatal

/**
 * Indexes one branch of a git source (None: the main branch) into the stitch tables.
 */
@Service
@TransactionalStitchService
class SourceIndexer(gitService: DefaultGitService, handlers: ProcessorHandlerRegistry, namespaces: NamespaceRepository,
                    definitions: StitchDefinitionRepository, contents: ContentRepository, syncStates: SourceSyncStateRepository,
                    conditions: RuleConditionRepository, macroParameters: MacroParameterRepository, rules: RuleRepository,
                    macros: MacroRepository, ruleProcessors: RuleProcessorRepository, macroProcessors: MacroProcessorRepository,
                    ruleParameters: RuleProcessorParameterRepository, macroProcessorParameters: MacroProcessorParameterRepository) {

  /**
   * The state is saved at the start and the end, so readers see SYNC while work runs; it is
   * returned on success and on failure alike, since errors are not rethrown.
   */
  def sync(source: GitSource, branchName: Option[String] = None): SourceSyncState = {
    val sourceId = source.internalId
    val state = syncStates.getBySourceIdAndBranchNameForWrite(sourceId, branchName).getOrElse(SourceSyncState(sourceId, branchName = branchName))
    state.status = SyncState.SYNC.toString
    state.startDate = Some(new Date)
    state.endDate = None
    syncStates.add(state)
    try {
      val git = gitService.open(source)
      // The clone is closed once its snapshot is read; parsing uses only the in-memory files.
      val snapshot = try gitService.snapshot(git, branchName) finally git.close()
      // Sorting by path fixes the store order; String.matches needs the whole path to match, so
      // ".*\\.yaml" matches "rules/app.yaml". File parameters can read every file of the snapshot,
      // matching or not.
      val files = snapshot.files.toList.sortBy(_._1).filter(_._1.matches(source.fileNamePattern)).map { case (fileName, text) =>
        (fileName, text, StitchFileParser.parse(fileName, text, handlers.fileContent(snapshot.files.get)))
      }
      // All files are parsed before the old rows go, so a parse error leaves the previous index in
      // place; deleting all rows before storing also drops files that were removed or renamed.
      delete(sourceId, branchName.orNull)
      files.foreach { case (fileName, text, documents) => store(sourceId, branchName, fileName, text, documents) }
      removeUnusedNamespaces()
      state.status = SyncState.SUCCESS.toString
      state.reason = None
      state.commitHash = Some(snapshot.commitId)
      state.commitAuthor = Some(snapshot.author)
    } catch {
      case NonFatal(e) =>
        state.status = SyncState.FAILED.toString
        // Example: "sync failed" caused by "connection refused" gives "sync failed: connection
        // refused"; a null message falls back to toString.
        state.reason = Some(Iterator.iterate[Throwable](e)(_.getCause).takeWhile(_ != null).map(c => Option(c.getMessage).getOrElse(c.toString)).mkString(": "))
    }
    state.endDate = Some(new Date)
    syncStates.add(state)
  }

  /** Deletes the rows of one branch of a source (null: the main branch). */
  def delete(sourceId: Int, branchName: String): Unit = {
    // Each table is emptied before the table its rows refer to: parameters before processors,
    // processors, conditions and macro parameters before rules and macros, definitions before
    // contents.
    ruleParameters.deleteByProcessor_Rule_BranchNameAndSourceId(branchName, sourceId)
    macroProcessorParameters.deleteByProcessor_Macro_BranchNameAndSourceId(branchName, sourceId)
    ruleProcessors.deleteByRule_BranchNameAndSourceId(branchName, sourceId)
    macroProcessors.deleteByMacro_BranchNameAndSourceId(branchName, sourceId)
    conditions.deleteByRule_BranchNameAndSourceId(branchName, sourceId)
    macroParameters.deleteByMacro_BranchNameAndSourceId(branchName, sourceId)
    rules.deleteByBranchNameAndSourceId(branchName, sourceId)
    macros.deleteByBranchNameAndSourceId(branchName, sourceId)
    definitions.deleteBySourceIdAndBranchName(sourceId, branchName)
    contents.deleteBySourceIdAndBranchName(sourceId, branchName)
  }

  def removeUnusedNamespaces(): Unit =
    // Checks every namespace of every source, not only those of this source.
    namespaces.list(Pageable.unpaged()).forEach(namespace => if (!definitions.existsByNamespace(namespace)) namespaces.remove(namespace))

  private def store(sourceId: Int, branchName: Option[String], fileName: String, text: String, documents: List[StitchDocument]): Unit = {
    // One content row per file holds its full text; each document's definition and snippet refer
    // to it.
    val content = contents.add(StitchContent(sourceId, branchName.orNull, fileName, text))
    documents.foreach { document =>
      // A namespace is looked up by name and added on first use, so documents of all files share
      // one row.
      val namespace = namespaces.get(document.namespace).getOrElse(namespaces.add(Namespace(document.namespace)))
      val definition = definitions.add(StitchDefinition(sourceId, branchName.orNull, document.kind, namespace, content))
      // document.range marks this document's part of the file text.
      val snippet = ContentSnippet(content, document.range)
      // Any kind other than "Rule" is stored as a macro.
      if (document.kind == "Rule") {
        val (rule, processors) = StitchEntities.rule(document, sourceId, branchName, namespace, definition, snippet)
        rules.save(rule)
        rule.conditions.forEach(condition => conditions.add(condition))
        // Each processor is saved before its parameters are added.
        processors.foreach { processor => ruleProcessors.save(processor); ruleParameters.add(processor.parameters.asScala.toList) }
      } else {
        val (stitchMacro, processors) = StitchEntities.`macro`(document, sourceId, branchName, namespace, definition, snippet)
        macros.save(stitchMacro)
        stitchMacro.parameters.forEach(parameter => macroParameters.add(parameter))
        processors.foreach { processor => macroProcessors.save(processor); macroProcessorParameters.add(processor.parameters.asScala.toList) }
      }
    }
  }
}
