package com.torrotro.deployit.plugin.stitch.service

import java.io.File
import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.{Files, Path, Paths}

import com.torrotro.deployit.plugin.stitch.model.ci.GitSource
import org.eclipse.jgit.api.Git
import org.eclipse.jgit.lib.Constants
import org.eclipse.jgit.revwalk.RevWalk
import org.eclipse.jgit.treewalk.TreeWalk
import org.springframework.stereotype.Service

import scala.jdk.CollectionConverters._

/** The files of one branch of a source at one commit. */
case class GitSnapshot(commitId: String, author: String, files: Map[String, String])

/**
 * Clones of the git sources in <stitch.work>/<internalId>. The main branch is the branch the clone checked out;
 * change sets are local branches of the clone.
 */
@Service
class DefaultGitService {
  private val workDir = Paths.get(sys.props.getOrElse("stitch.work", new File(System.getProperty("java.io.tmpdir"), "stitch-work").getPath))

  def clonePath(source: GitSource): Path = workDir.resolve(source.internalId.toString)

  /** Clones the source, or fetches it when it was cloned before. */
  def open(source: GitSource): Git = {
    val path = clonePath(source)
    if (Files.isDirectory(path.resolve(".git"))) {
      val git = Git.open(path.toFile)
      git.fetch().setRemoveDeletedRefs(true).call()
      git
    } else Git.cloneRepository().setURI(source.url).setDirectory(path.toFile).call()
  }

  def mainBranch(git: Git): String = git.getRepository.getBranch

  /** The ref of a branch: the remote's main branch, or a local change-set branch. */
  def ref(git: Git, branchName: Option[String]): String =
    branchName.map(Constants.R_HEADS + _).getOrElse(Constants.R_REMOTES + "origin/" + mainBranch(git))

  def snapshot(git: Git, branchName: Option[String]): GitSnapshot = {
    val repository = git.getRepository
    val walk = new RevWalk(repository)
    try {
      val commit = walk.parseCommit(Option(repository.resolve(ref(git, branchName)))
        .getOrElse(throw new IllegalStateException(s"Branch ${branchName.getOrElse(mainBranch(git))} not found")))
      val tree = new TreeWalk(repository)
      tree.addTree(commit.getTree)
      tree.setRecursive(true)
      val files = Iterator.continually(tree.next()).takeWhile(identity)
        .map(_ => tree.getPathString -> new String(repository.open(tree.getObjectId(0)).getBytes, UTF_8)).toMap
      GitSnapshot(commit.getName, commit.getAuthorIdent.getName, files)
    } finally walk.close()
  }
}
