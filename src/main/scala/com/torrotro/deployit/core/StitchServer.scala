/*
 * Builds and starts the service in a fixed order. It registers and refreshes the Spring context,
 * then creates and syncs the configured git sources, then builds a RESTEasy deployment from the
 * context's resource beans. The providers give Jackson JSON and XML mapping that ignores unknown
 * properties, and they turn DeployitException and PermissionDeniedException into plain-text 400
 * and 403 responses. start returns both the context and the server so that a caller can stop them.
 */
package com.torrotro.deployit.core

import java.nio.file.{Files, Paths}

import com.fasterxml.jackson.databind.{DeserializationFeature, ObjectMapper}
import com.fasterxml.jackson.dataformat.xml.XmlMapper
import com.fasterxml.jackson.jakarta.rs.xml.JacksonXMLProvider
import com.fasterxml.jackson.module.scala.DefaultScalaModule
import com.torrotro.deployit.core.config.StitchConfig
import com.torrotro.deployit.core.rest._
import com.torrotro.deployit.engine.spi.exception.DeployitException
import com.torrotro.deployit.plugin.stitch.model.ci.GitSource
import com.torrotro.deployit.plugin.stitch.service._
import com.torrotro.deployit.plugin.stitch.service.engine.index.SourceIndexer
import com.torrotro.deployit.repository.RepositoryService
import com.torrotro.deployit.security.PermissionDeniedException
import jakarta.ws.rs.core.{MediaType, Response}
import jakarta.ws.rs.ext.{ContextResolver, ExceptionMapper}
import org.jboss.resteasy.core.ResteasyDeploymentImpl
import org.jboss.resteasy.plugins.server.undertow.UndertowJaxrsServer
import org.springframework.context.annotation.AnnotationConfigApplicationContext

import scala.jdk.CollectionConverters._

/**
 * The start: the Spring context, the git sources named by the file of the setting stitch.sources (lines
 * ciId=url [fileNamePattern]), one sync of each, and the REST resources on Undertow at stitch.port (default 8080).
 */
object StitchServer {
  /** The services that StitchConfig's scan leaves out. */
  val ServiceClasses: List[Class[_]] = List(classOf[DefaultGitService], classOf[RuleFileValidationServiceImpl],
    classOf[PreviewServiceImpl], classOf[DryRunServiceImpl], classOf[DefaultRuleGitOpsService], classOf[ChangeSetServiceImpl])

  /**
   * The resources are registered as Spring beans and later fetched back from the context, so the
   * JAX-RS deployment gets instances whose constructor dependencies are already injected.
   */
  val ResourceClasses: List[Class[_ <: StitchResource]] = List(classOf[NamespaceResourceImpl], classOf[PreviewResourceImpl],
    classOf[DryRunResourceImpl], classOf[MacroResourceImpl], classOf[RuleResourceImpl], classOf[ChangeSetResourceImpl])

  /**
   * A stitch.port value that is not an integer makes toInt throw a NumberFormatException before
   * anything starts.
   */
  def main(args: Array[String]): Unit = start(sys.props.getOrElse("stitch.port", "8080").toInt)

  def start(port: Int): (AnnotationConfigApplicationContext, UndertowJaxrsServer) = {
    val context = new AnnotationConfigApplicationContext()
    context.register(classOf[StitchConfig])
    (ServiceClasses ++ ResourceClasses).foreach(context.register(_))
    context.registerBean(classOf[RepositoryService])
    // refresh must come after every register call and before any getBean, or the beans it builds
    // would be missing.
    context.refresh()
    val repository = context.getBean(classOf[RepositoryService])
    // Without stitch.sources the list is empty and nothing is created or synced. The lines are
    // trimmed and blank ones are dropped, so a line such as "ops = URL P" yields the id "ops", the
    // url URL and the pattern P.
    val sources = sys.props.get("stitch.sources").toList.flatMap(file => Files.readAllLines(Paths.get(file)).asScala).map(_.trim)
      .filter(_.nonEmpty).map { line =>
        // The split happens only at the first '=', so the url may itself contain '='. A line with
        // no '=' makes the pattern throw a MatchError, which aborts start.
        val Array(id, rest) = line.split("=", 2)
        val source = new GitSource
        source.id = id.trim
        // A single token keeps GitSource's default file pattern. Three or more tokens match
        // neither case and throw a MatchError.
        rest.trim.split("\\s+") match {
          case Array(url, pattern) => source.url = url; source.fileNamePattern = pattern
          case Array(url) => source.url = url
        }
        repository.create(source)
      }
    // Because toList is strict, every source is created before the first sync. Each sync is then
    // called in file order, before the HTTP server is deployed.
    sources.foreach(source => context.getBean(classOf[SourceIndexer]).sync(source))

    val deployment = new ResteasyDeploymentImpl
    deployment.getResources.addAll(ResourceClasses.map(context.getBean(_)).asJava)
    deployment.getProviders.addAll(List(new JacksonResolver, xmlProvider, new DeployitExceptionMapper, new PermissionDeniedMapper).asJava)
    // The listener is bound to localhost only, so other hosts cannot reach it.
    val server = new UndertowJaxrsServer().setPort(port).setHostname("localhost")
    server.deploy(server.undertowDeployment(deployment).setContextPath("/").setDeploymentName("stitch").setClassLoader(getClass.getClassLoader))
    server.start()
    (context, server)
  }

  /**
   * Returns one shared mapper for every type. DefaultScalaModule lets it handle Scala case
   * classes, Option and List, and unknown JSON fields are ignored rather than rejected.
   */
  class JacksonResolver extends ContextResolver[ObjectMapper] {
    private val mapper = new ObjectMapper().registerModule(DefaultScalaModule).disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)

    override def getContext(`type`: Class[_]): ObjectMapper = mapper
  }

  /** XML in Jackson's default shape: a list is an element holding one element per item, each with the list's name. */
  private def xmlProvider = new JacksonXMLProvider(XmlMapper.builder().addModule(DefaultScalaModule)
    .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).build())

  /**
   * Turns a DeployitException into a 400 response whose plain-text body is the exception message.
   */
  class DeployitExceptionMapper extends ExceptionMapper[DeployitException] {
    override def toResponse(e: DeployitException): Response = text(Response.Status.BAD_REQUEST, e.getMessage)
  }

  class PermissionDeniedMapper extends ExceptionMapper[PermissionDeniedException] {
    override def toResponse(e: PermissionDeniedException): Response = text(Response.Status.FORBIDDEN, e.getMessage)
  }

  /**
   * Builds a response with the given status, the message as its body and the text/plain content
   * type.
   */
  private def text(status: Response.Status, message: String) = Response.status(status).entity(message).`type`(MediaType.TEXT_PLAIN).build()
}
