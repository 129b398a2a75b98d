/*
 * Validates, saves, lists, publishes and deletes rule files on a source's branches, doing the git
 * work through DefaultRuleGitOpsService and keeping the index and sync states in step. Each entry
 * point first resolves the string source id with gitOps.source. Writes validate against the
 * branch's current files before they touch git, and each git change is followed by a re-sync or a
 * delete of that branch's index. Validation errors arrive as one DeployitException with one
 * message per line, which StitchServer maps to a 400 response.
 */
package com.torrotro.deployit.plugin.stitch.service

import com.torrotro.deployit.core.rest.dto.NewRulesFileDTO
import com.torrotro.deployit.core.rest.view.{PublishView, RuleWithSourceContentView}
import com.torrotro.deployit.engine.api.dto.SaveFileDto
import com.torrotro.deployit.engine.spi.exception.DeployitException
import com.torrotro.deployit.plugin.stitch.dao.SourceSyncStateRepository
import com.torrotro.deployit.plugin.stitch.dao.jpa.configuration.TransactionalStitchService
import com.torrotro.deployit.plugin.stitch.service.engine.index.SourceIndexer

/**
 * Change sets: local branches of a source's clone, indexed under their branch name.
 */
@TransactionalStitchService
class ChangeSetServiceImpl(gitOps: DefaultRuleGitOpsService, validation: RuleFileValidationServiceImpl, indexer: SourceIndexer,
                           syncStates: SourceSyncStateRepository) {

  private def validated(fileName: String, content: String, branchName: String, files: Map[String, String]): Unit = {
    // files.get gives the validator a lookup into the other files on the branch that returns None
    // for unknown names. Some(branchName) scopes the validation to that branch.
    val errors = validation.validate(fileName, content, files.get, Some(branchName))
    if (errors.nonEmpty) throw new DeployitException(errors.mkString("\n"))
  }

  def createOrUpdate(file: SaveFileDto): Unit = {
    val source = gitOps.source(file.sourceId)
    // Validation runs before saveFile, so a file that is rejected never reaches git.
    validated(file.fileName, file.content, file.branchName, gitOps.files(source, file.branchName))
    gitOps.saveFile(source, file)
    // Only this branch is re-synced, so the index picks up the saved content.
    indexer.sync(source, Some(file.branchName))
  }

  def validateNewRulesFile(file: NewRulesFileDTO): Unit = {
    val files = gitOps.files(gitOps.source(file.sourceId), file.branchName)
    // Creating a new file fails when a file of that name already exists on the branch, and content
    // validation runs only after that check.
    if (files.contains(file.fileName)) throw new DeployitException(s"File ${file.fileName} already exists on branch ${file.branchName}")
    validated(file.fileName, file.content, file.branchName, files)
  }

  def validateUpdateRulesFileAndReturnContent(file: NewRulesFileDTO): RuleWithSourceContentView = {
    val files = gitOps.files(gitOps.source(file.sourceId), file.branchName)
    // The throwing default is evaluated only when the file is missing. The returned content is the
    // file as it stands on the branch, while the posted new content is what gets validated.
    val content = files.getOrElse(file.fileName, throw new DeployitException(s"File ${file.fileName} does not exist on branch ${file.branchName}"))
    validated(file.fileName, file.content, file.branchName, files)
    RuleWithSourceContentView(file.sourceId, file.branchName, file.fileName, content)
  }

  def listBranches(sourceId: String, namePattern: String): List[String] =
    // A null pattern becomes "", which keeps every branch. Matching is a case-sensitive contains
    // followed by a lexical sort: for branches beta, alpha and pattern "a", the result is alpha,
    // beta.
    syncStates.findAllBranchesBySourceId(gitOps.source(sourceId).internalId).filter(_.contains(Option(namePattern).getOrElse(""))).sorted

  def publish(sourceId: String, branchName: String): PublishView =
    PublishView(sourceId, branchName, gitOps.publish(gitOps.source(sourceId), branchName))

  def deleteChangeSet(sourceId: String, branchName: String): Unit = {
    val source = gitOps.source(sourceId)
    // The git branch is deleted first, then that branch's index entries, then its sync state.
    gitOps.delete(source, branchName)
    indexer.delete(source.internalId, branchName)
    syncStates.removeBySourceIdAndBranchName(source.internalId, branchName)
    // This runs last, after indexer.delete, so definitions from the deleted branch no longer count
    // toward a namespace being in use.
    indexer.removeUnusedNamespaces()
  }
}
