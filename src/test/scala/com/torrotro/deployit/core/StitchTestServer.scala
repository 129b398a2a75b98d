/*
 * Shares one stitch server across all tests in the run. It builds git repositories with JGit in a
 * temporary folder and picks a free port. On first use it starts the server with system properties
 * that point at an in-memory H2 database, a clone folder and a sources file naming the origin
 * repository. call and inTransaction both touch context first, so whichever comes first starts the
 * server.
 */
package com.torrotro.deployit.core

import java.net.ServerSocket
import java.net.URI
import java.net.http.{HttpClient, HttpRequest, HttpResponse}
import java.nio.file.{Files, Path}

import org.eclipse.jgit.api.Git
import org.eclipse.jgit.lib.PersonIdent
import org.springframework.context.ApplicationContext
import org.springframework.transaction.PlatformTransactionManager
import org.springframework.transaction.support.TransactionTemplate

/**
 * One server for the test run, started as the README starts it, on a git source made here.
 */
object StitchTestServer {
  /**
   * Holds every repository, the clones and the sources file. Its folder name also names the H2
   * database.
   */
  val work: Path = Files.createTempDirectory("stitch-test")

  /**
   * Has two YAML documents. The Rule runs a groovy script from a file, then the demo:set-replicas
   * macro in phase 2 with replicas "3". The Macro declares the defaults replicas "1" and kind
   * Deployment, and merges its result as an overlay at $.spec.
   */
  val RulesFile: String =
    """kind: Rule
      |metadata: {namespace: demo, name: add-label, description: Adds the team label}
      |spec:
      |  conditions: {type: k8s.Resources}
      |  processor:
      |    - type: groovy
      |      description: label
      |      parameters: {script: scripts/label.groovy}
      |    - type: demo:set-replicas
      |      phase: 2
      |      parameters: {replicas: "3"}
      |---
      |kind: Macro
      |metadata: {namespace: demo, name: set-replicas}
      |spec:
      |  parameters: {replicas: "1", kind: Deployment}
      |  processor:
      |    - type: groovy
      |      merge: {type: overlay, path: $.spec}
      |      parameters: {script: "document.set('$.replicas', parameters.replicas as Integer); document.put('$', 'kind', parameters.kind)"}
      |""".stripMargin

  val LabelScript = "document.put('$.metadata', 'labels', [team: 'platform'])"

  /**
   * Makes a repository on branch main under work/name and commits the given path-to-text pairs as
   * its first commit.
   */
  def repo(name: String, files: (String, String)*): Git = {
    val git = Git.init().setInitialBranch("main").setDirectory(work.resolve(name).toFile).call()
    commit(git, files: _*)
    git
  }

  /**
   * Writes each file, creating parent folders, then stages everything and commits as Ann.
   * SourceIndexerTest expects that author back from a sync.
   */
  def commit(git: Git, files: (String, String)*): Unit = {
    files.foreach { case (path, text) =>
      val file = git.getRepository.getWorkTree.toPath.resolve(path)
      Files.createDirectories(file.getParent)
      Files.writeString(file, text)
    }
    val ann = new PersonIdent("Ann", "ann@example.test")
    git.add().addFilepattern(".").call()
    git.commit().setMessage("rules").setAuthor(ann).setCommitter(ann).call()
  }

  /**
   * Binding port 0 lets the OS choose a free port; the socket is closed again so the server can
   * bind it.
   */
  val port: Int = { val socket = new ServerSocket(0); try socket.getLocalPort finally socket.close() }

  /**
   * The lazy val runs this block once, on first access. DB_CLOSE_DELAY=-1 keeps the in-memory H2
   * database while the JVM lives, even after its last connection closes.
   */
  lazy val context: ApplicationContext = {
    val origin = repo("origin", "rules/demo.yaml" -> RulesFile, "scripts/label.groovy" -> LabelScript, "README.txt" -> "not a rule")
    // Maps the CI Applications/demo to a file URL of the origin work tree.
    val sources = Files.writeString(work.resolve("sources.txt"), s"Applications/demo=file://${origin.getRepository.getWorkTree}\n")
    sys.props ++= Map("stitch.db.url" -> s"jdbc:h2:mem:${work.getFileName};DB_CLOSE_DELAY=-1", "stitch.work" -> work.resolve("clones").toString,
      "stitch.sources" -> sources.toString)
    // Only the first element of the tuple that start returns is kept.
    StitchServer.start(port)._1
  }

  /**
   * Runs body inside a transaction of the bean mainTransactionManager and returns its result, so
   * repository reads can touch lazy data.
   */
  def inTransaction[T](body: => T): T =
    new TransactionTemplate(context.getBean("mainTransactionManager", classOf[PlatformTransactionManager])).execute(_ => body)

  def call(method: String, path: String, body: String = "",
           headers: List[String] = List("Content-Type", "application/json", "Accept", "application/json")): HttpResponse[String] = {
    // Touching the lazy context here starts the server before the first request.
    context
    val request = HttpRequest.newBuilder(URI.create(s"http://localhost:$port$path")).headers(headers: _*)
      .method(method, if (body.isEmpty) HttpRequest.BodyPublishers.noBody() else HttpRequest.BodyPublishers.ofString(body)).build()
    HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString())
  }
}
