package com.torrotro.deployit.plugin.stitch.service

import com.torrotro.deployit.engine.api.dto.SaveFileDto
import com.torrotro.deployit.plugin.stitch.model.ci.GitSource
import com.torrotro.deployit.repository.RepositoryService
import org.eclipse.jgit.api.Git

/**
 * The git side of rule files in change sets, by the source's CI id.
 */
class DefaultRuleGitOpsService(gitService: DefaultGitService, repository: RepositoryService) {
  def source(sourceId: String): GitSource = repository.read[GitSource](sourceId)

  private def withGit[T](source: GitSource)(body: Git => T): T = {
    val git = gitService.open(source)
    try body(git) finally git.close()
  }

  /** The files of a change-set branch, or of the main branch while the change set does not exist. */
  def files(source: GitSource, branchName: String): Map[String, String] =
    withGit(source)(git => gitService.snapshot(git, Some(branchName).filter(gitService.hasBranch(git, _))).files)

  def saveFile(source: GitSource, file: SaveFileDto): Unit =
    withGit(source)(gitService.commitFile(_, file.branchName, file.fileName, file.content, file.commitMessage))

  def publish(source: GitSource, branchName: String): String = withGit(source)(gitService.push(_, branchName))

  def delete(source: GitSource, branchName: String): Unit =
    withGit(source)(git => if (gitService.hasBranch(git, branchName)) gitService.deleteBranch(git, branchName))
}
