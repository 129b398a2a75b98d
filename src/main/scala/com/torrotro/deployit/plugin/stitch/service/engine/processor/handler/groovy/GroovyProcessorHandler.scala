/*
 * Runs a processor's Groovy script against a wrapper over the input tree and returns the tree the
 * script leaves behind; validation only compiles the script. The script sees document, processor,
 * parameters, deploymentContext and inputContext. It also sees one variable for each class under
 * com.torrotro annotated @ExpressionUtility. That classpath scan runs once, on first use, and
 * every handle call creates new instances of the scanned classes.
 */
package com.torrotro.deployit.plugin.stitch.service.engine.processor.handler.groovy

import com.fasterxml.jackson.databind.JsonNode
import com.torrotro.deployit.plugin.stitch.model.StitchProcessor
import com.torrotro.deployit.plugin.stitch.service.engine.context.{DeploymentContext, InputContext, JsonInputContext}
import com.torrotro.deployit.plugin.stitch.service.engine.index.dto.StitchProcessorDto
import com.torrotro.deployit.plugin.stitch.service.engine.processor.InvalidProcessorException
import com.torrotro.deployit.plugin.stitch.service.engine.processor.handler.ProcessorHandler
import com.torrotro.deployit.plugin.stitch.service.engine.processor.handler.expression.annotation.ExpressionUtility
import com.torrotro.deployit.plugin.stitch.service.engine.processor.handler.expression.resolver.AbstractContextResolver
import groovy.lang.{Binding, GroovyShell}
import org.codehaus.groovy.control.CompilationFailedException
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider
import org.springframework.core.`type`.filter.AnnotationTypeFilter
import org.springframework.stereotype.Component

import scala.jdk.CollectionConverters._

/**
 * Runs the groovy script of the parameter script on a Document over the input, and returns the mutated document.
 */
@Component
class GroovyProcessorHandler extends ProcessorHandler {
  /** The classes annotated @ExpressionUtility under com.torrotro, by the variable name that the annotation gives. */
  private lazy val expressionUtilities: List[(String, Class[_])] = {
    // false turns off the default component filters, so only the ExpressionUtility filter selects
    // classes.
    val scanner = new ClassPathScanningCandidateComponentProvider(false)
    scanner.addIncludeFilter(new AnnotationTypeFilter(classOf[ExpressionUtility]))
    scanner.findCandidateComponents("com.torrotro").asScala.toList.map { candidate =>
      val utility = Class.forName(candidate.getBeanClassName)
      utility.getAnnotation(classOf[ExpressionUtility]).value -> utility
    }
  }

  override def `type`(): String = "groovy"

  override def fileParameterName(): String = "script"

  override def handle(sourceDocument: JsonNode, processor: StitchProcessor, deploymentContext: DeploymentContext,
                      providedParameters: java.util.Map[String, AnyRef]): JsonNode = {
    // The file content wins over the raw value when it is present; a processor without a script
    // parameter fails before anything is bound.
    val script = processor.getParameters.asScala.find(_.getName == fileParameterName())
      .map(parameter => parameter.getFileContent.orElse(parameter.getValue))
      .getOrElse(throw new InvalidProcessorException(s"${processor.describeAsString()} has no script"))
    // JsonPathDocument deep-copies the tree, so the script's changes never alter sourceDocument
    // itself.
    val document = new JsonPathDocument(sourceDocument)
    val inputContext = new JsonInputContext(sourceDocument)
    val binding = new Binding()
    binding.setVariable("document", document)
    binding.setVariable("processor", processor)
    binding.setVariable("parameters", providedParameters)
    binding.setVariable("deploymentContext", deploymentContext)
    binding.setVariable("inputContext", inputContext)
    expressionUtilities.foreach { case (name, utility) =>
      // Resolver subclasses are built with the current deployment and input contexts; every other
      // utility uses its no-argument constructor. A missing constructor fails here at run time,
      // since validation never instantiates these classes.
      binding.setVariable(name,
        if (classOf[AbstractContextResolver].isAssignableFrom(utility))
          utility.getConstructor(classOf[DeploymentContext], classOf[InputContext]).newInstance(deploymentContext, inputContext)
        else utility.getDeclaredConstructor().newInstance())
    }
    // The script's return value is ignored; only its calls on document change the result.
    new GroovyShell(binding).evaluate(script)
    document.getMutatedDocument.getDocument
  }

  override def validate(processor: StitchProcessorDto): Unit = {
    // Validation reads content, or failing that the value's text, and treats an empty script like
    // a missing one.
    val script = processor.getProcessorParameters.asScala.find(_.getName == fileParameterName())
      .map(parameter => Option(parameter.getContent).getOrElse(parameter.getValue.asText)).filter(_.nonEmpty)
      .getOrElse(throw new InvalidProcessorException(s"${processor.describeAsString()} has no script"))
    // parse compiles without running, so the bound variables are not needed here; only compilation
    // failures become InvalidProcessorException.
    try new GroovyShell().parse(script) catch {
      case e: CompilationFailedException => throw new InvalidProcessorException(s"${processor.describeAsString()}: the script does not compile: ${e.getMessage}")
    }
  }
}
