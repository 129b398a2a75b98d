package com.torrotro.deployit.plugin.stitch.service

import java.io.File
import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.{Files, Path, Paths}

import com.torrotro.deployit.plugin.stitch.model.ci.GitSource
import org.eclipse.jgit.api.Git
import org.eclipse.jgit.lib.Constants
import org.eclipse.jgit.revwalk.RevWalk
import org.eclipse.jgit.transport.RefSpec
import org.eclipse.jgit.transport.RemoteRefUpdate.Status
import com.torrotro.deployit.engine.spi.exception.DeployitException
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

  def hasBranch(git: Git, branchName: String): Boolean = git.getRepository.findRef(Constants.R_HEADS + branchName) != null

  /** Commits a file on a change-set branch, made from the main branch when it is new; the clone stays on main. */
  def commitFile(git: Git, branchName: String, fileName: String, content: String, message: String): Unit = {
    val main = mainBranch(git)
    git.checkout().setName(branchName).setCreateBranch(!hasBranch(git, branchName)).setStartPoint(ref(git, None)).call()
    try {
      val file = git.getRepository.getWorkTree.toPath.resolve(fileName)
      Files.createDirectories(file.getParent)
      Files.writeString(file, content)
      git.add().addFilepattern(fileName).call()
      git.commit().setMessage(message).call()
    } finally git.checkout().setName(main).call()
  }

  /** Pushes a change-set branch to the source's remote and gives its commit; a refused push is an error. */
  def push(git: Git, branchName: String): String = {
    val results = git.push().setRefSpecs(new RefSpec(s"${Constants.R_HEADS}$branchName:${Constants.R_HEADS}$branchName")).call()
    results.asScala.flatMap(_.getRemoteUpdates.asScala).find(update => update.getStatus != Status.OK && update.getStatus != Status.UP_TO_DATE)
      .foreach(update => throw new DeployitException(s"The remote refused $branchName: ${update.getStatus} ${Option(update.getMessage).getOrElse("")}".trim))
    git.getRepository.resolve(Constants.R_HEADS + branchName).getName
  }

  def deleteBranch(git: Git, branchName: String): Unit = git.branchDelete().setBranchNames(branchName).setForce(true).call()
}
