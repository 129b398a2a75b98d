/*
 * Runs a deployment's file-bearing deployeds through rules. Each file is parsed into a JSON tree
 * by the input adapter for its extension. Every rule whose conditions hold then applies its
 * processors in turn, each processor's output feeding the next processor and the next rule. Rule
 * sets come from the indexed tables by branch and source, or from callers, and processors that
 * name macros are expanded recursively through macroOf. Each processor's input and output is kept,
 * so preview can list invocations and processorDiff can render one step with the output consumer
 * of the same format.
 */
package com.torrotro.deployit.plugin.stitch.service.engine

import java.io.{ByteArrayInputStream, ByteArrayOutputStream}
import java.nio.charset.StandardCharsets.UTF_8
import java.util.UUID

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.github.difflib.{DiffUtils, UnifiedDiffUtils}
import com.jayway.jsonpath.spi.json.JacksonJsonNodeJsonProvider
import com.jayway.jsonpath.{Configuration, JsonPath}
import com.torrotro.deployit.core.rest.view._
import com.torrotro.deployit.engine.api.dto.Deployment
import com.torrotro.deployit.engine.spi.exception.DeployitException
import com.torrotro.deployit.plugin.api.udm.Deployed
import com.torrotro.deployit.plugin.stitch.dao.jpa.configuration.TransactionalStitchService
import com.torrotro.deployit.plugin.stitch.dao.jpa.{MacroProcessorRepository, MacroRepository, RuleProcessorRepository, RuleRepository}
import com.torrotro.deployit.plugin.stitch.model.Processor
import com.torrotro.deployit.plugin.stitch.model.specification.{Macro, Rule}
import com.torrotro.deployit.plugin.stitch.service.engine.context.StitchDeploymentContext
import com.torrotro.deployit.plugin.stitch.service.engine.format.input.InputAdapterRegistry
import com.torrotro.deployit.plugin.stitch.service.engine.format.output.OutputConsumerRegistry
import com.torrotro.deployit.plugin.stitch.service.engine.processor.ProcessorHandlerRegistry
import jakarta.ws.rs.NotFoundException
import org.springframework.data.domain.{Pageable, Sort}
import org.springframework.stereotype.Service

import scala.jdk.CollectionConverters._
import scala.jdk.OptionConverters._
import scala.util.control.NonFatal

/** The rules to apply, each with its processors, and the macros that their processors may name (namespace:name). */
case class RuleSet(rules: List[(Rule, List[Processor])], macroOf: String => Option[(Macro, List[Processor])])

/**
 * input and output are whole documents, even when the processor worked on a subtree at its merge
 * path.
 */
case class ProcessorRun(processor: Processor, input: JsonNode, output: JsonNode)

/**
 * index counts only the rules that held for this deployed, from 0, and is the invocationIndex that
 * processorDiff takes.
 */
case class Invocation(index: Int, rule: Rule, runs: List[ProcessorRun])

/**
 * output is the document after all invocations; format is the file extension that chose the input
 * adapter and that write uses again.
 */
case class DeployedResult(deployed: Deployed[_, _], format: String, output: JsonNode, invocations: List[Invocation])

/**
 * Applies rules to the files of a deployment's deployeds.
 */
@Service
@TransactionalStitchService
class StitchEngine(inputs: InputAdapterRegistry, outputs: OutputConsumerRegistry, handlers: ProcessorHandlerRegistry, rules: RuleRepository,
                   ruleProcessors: RuleProcessorRepository, macros: MacroRepository, macroProcessors: MacroProcessorRepository) {
  /**
   * With this configuration JsonPath reads and writes Jackson nodes directly, so apply can replace
   * a subtree inside a JsonNode document.
   */
  private val pathConfiguration = Configuration.builder().jsonProvider(new JacksonJsonNodeJsonProvider()).build()

  /** The indexed rules of a branch (None: the main branch) of one source (0: any source), by namespace then name. */
  def indexedRules(branchName: Option[String], sourceId: Int = 0): RuleSet = RuleSet(
    rules.search(branchName.orNull, sourceId, null, "", Pageable.unpaged(Sort.by("namespace.name", "name"))).getContent.asScala.toList
      .map(rule => rule -> ruleProcessors.findByRuleOrderByOrderAsc(rule).asScala.toList),
    branchOrMainMacro(branchName))

  /** A macro of the branch, else of the main branch. */
  def branchOrMainMacro(branchName: Option[String])(uniqueName: String): Option[(Macro, List[Processor])] =
    // distinct avoids querying main twice when branchName is None; the view keeps the lookup lazy,
    // so main is queried only when the branch has no such macro.
    Seq(branchName, None).distinct.view.flatMap(indexedMacro(_)(uniqueName)).headOption

  /**
   * Splits at the first colon only: "ns:a:b" gives namespace "ns" and name "a:b"; a name without a
   * colon finds nothing.
   */
  def indexedMacro(branchName: Option[String])(uniqueName: String): Option[(Macro, List[Processor])] = uniqueName.split(":", 2) match {
    case Array(namespace, name) => macros.findFirstByNamespace_NameAndNameAndBranchName(namespace, name, branchName.orNull).toScala
      .map(stitchMacro => stitchMacro -> macroProcessors.findByMacroOrderByOrderAsc(stitchMacro).asScala.toList)
    case _ => None
  }

  def run(deployment: Deployment, ruleSet: RuleSet): List[DeployedResult] =
    // Deployeds without a file are skipped and produce no result.
    deployment.getDeployeds.asScala.toList.filter(_.getFile != null).map { deployed =>
      // The format is the text after the last dot: "app.yaml" gives "yaml", and a name with no dot
      // gives the whole name.
      val format = deployed.getFileName.substring(deployed.getFileName.lastIndexOf('.') + 1)
      // previous is null when the previous deployment has no deployed of the same name.
      val previous = deployment.getPreviousDeployeds.asScala.find(_.getName == deployed.getName).orNull
      val context = new StitchDeploymentContext(deployed, previous, deployed, deployment.getDeployedApplication,
        deployment.getPreviousDeployedApplication, deployment.getDeployedApplication)
      // document is reassigned after each processor, so changes carry from processor to processor
      // and rule to rule; a failure while adapting or parsing names the deployed.
      var document = failing(s"Deployed ${deployed.getName}")(inputs.adapterFor(format).convert(new ByteArrayInputStream(deployed.getFile.getBytes(UTF_8))))
      // Rules keep the rule set's order; numbering after the filter counts only the rules that
      // held.
      val invocations = ruleSet.rules.filter { case (rule, _) => holds(rule, deployed) }.zipWithIndex.map { case ((rule, processors), index) =>
        // steps flattens macro references into handled processors, each paired with the parameters
        // its macro supplies.
        Invocation(index, rule, steps(processors, Map.empty, ruleSet).map { case (processor, provided) =>
          val input = document
          document = failing(s"Deployed ${deployed.getName}, rule ${rule.getUniqueName}, ${processor.describeAsString()}")(
            apply(input, processor, provided, context))
          // input was captured before the reassignment, so it is the document this processor
          // received.
          ProcessorRun(processor, input, document)
        })
      }
      DeployedResult(deployed, format, document, invocations)
    }

  def preview(results: List[DeployedResult]): PreviewResult = PreviewResult(results.map { result =>
    // Each preview pairs the deployed's original file text with the final document written in the
    // same format.
    DeployedPreview(result.deployed.getName, result.deployed.getFile, write(result.output, result.format), result.invocations.map { invocation =>
      InvocationView(invocation.index, invocation.rule.getUniqueName,
        invocation.runs.map(run => ProcessorView(run.processor.id, run.processor.getType, run.processor.description)))
    })
  })

  /**
   * Throws NotFoundException for an unknown deployed name, invocation index or processor id; the
   * results must come from the same rules as the preview for indexes and ids to match.
   */
  def processorDiff(results: List[DeployedResult], deployedName: String, invocationIndex: Int, processorId: UUID): InvocationDiffView = {
    val result = results.find(_.deployed.getName == deployedName).getOrElse(throw new NotFoundException(s"No deployed $deployedName with a file"))
    // lift gives None for any index out of range, negative ones included.
    val run = result.invocations.lift(invocationIndex).getOrElse(throw new NotFoundException(s"No invocation $invocationIndex of $deployedName"))
      .runs.find(_.processor.id == processorId).getOrElse(throw new NotFoundException(s"No processor $processorId in invocation $invocationIndex"))
    val (input, output) = (write(run.input, result.format), write(run.output, result.format))
    // Both sides go through the output consumer, so the diff compares formatted text, not the
    // original file.
    InvocationDiffView(deployedName, invocationIndex, processorId, input, output, StitchEngine.unifiedDiff(input, output))
  }

  /** Handlers and adapters may fail with any exception: any but a DeployitException becomes one that names what failed and why. */
  private def failing[T](what: String)(body: => T): T = try body catch {
    // Passed on unchanged, so a message built by an inner call is not prefixed twice.
    case e: DeployitException => throw e
    // A null message falls back to the exception's class name.
    case NonFatal(e) => throw new DeployitException(s"$what: ${Option(e.getMessage).getOrElse(e.getClass.getName)}")
  }

  /** Conditions compare type and name with the deployed's, any other name with its property. */
  private def holds(rule: Rule, deployed: Deployed[_, _]): Boolean = rule.conditions.asScala.forall { condition =>
    // Every condition must hold, so a rule with no conditions holds for every deployed; values
    // compare with ==, so a missing property gives null and fails unless the condition's value is
    // also null.
    condition.value == (condition.name match {
      case "type" => deployed.getType
      case "name" => deployed.getName
      case property => deployed.getProperties.get(property)
    })
  }

  /** The processors in phase, weight, position order, a macro reference expanded with its provided parameters. */
  private def steps(processors: List[Processor], provided: Map[String, String], ruleSet: RuleSet): List[(Processor, Map[String, String])] =
    // A missing phase or weight counts as 0: phase 1 with weight -5 runs after phase 0 with weight
    // 10, and ties go by order.
    processors.sortBy(p => (p.phase.map(_.intValue).getOrElse(0), p.weight.map(_.intValue).getOrElse(0), p.order)).flatMap { processor =>
      if (handlers.isHandled(processor.getType)) List(processor -> provided)
      else ruleSet.macroOf(processor.getType) match {
        case Some((stitchMacro, macroProcessors)) =>
          // The macro's defaults are overridden by the referencing processor's parameters of the
          // same name; the outer provided map is not added, so only the nearest macro's parameters
          // reach its processors.
          steps(macroProcessors, stitchMacro.parameters.asScala.map(p => p.name -> p.value).toMap ++
            processor.getParameters.asScala.map(p => p.getName -> p.getValue), ruleSet)
        case None => handlers.handlerFor(processor.getType); Nil
      }
    }

  private def apply(document: JsonNode, processor: Processor, provided: Map[String, String], context: StitchDeploymentContext): JsonNode = {
    val handler = handlers.handlerFor(processor.getType)
    def merge(target: JsonNode): JsonNode = {
      // The handler gets a copy, so the target node itself is never changed by it.
      val result = handler.handle(target.deepCopy[JsonNode](), processor, context, (provided: Map[String, AnyRef]).asJava)
      // With overlay the result is deep-merged into a copy of the target, so fields the handler
      // left out survive; any other merge type takes the result as it is.
      if (processor.mergeType.contains("overlay")) StitchEngine.overlay(target.deepCopy[JsonNode](), result) else result
    }
    processor.mergePath match {
      case Some(path) =>
        // Works on a copy, so the ProcessorRun input stays as it was; the subtree at the path is
        // read, merged and set back, and the whole tree is returned.
        val parsed = JsonPath.using(pathConfiguration).parse(document.deepCopy[JsonNode]())
        parsed.set(path, merge(parsed.read[JsonNode](path))).json[JsonNode]()
      case None => merge(document)
    }
  }

  /**
   * The output consumer is chosen by format, and the written bytes are decoded as UTF-8.
   */
  def write(document: JsonNode, format: String): String = {
    val output = new ByteArrayOutputStream()
    outputs.consumerFor(format).write(document, output)
    output.toString(UTF_8)
  }
}

object StitchEngine {
  /** Deep-merges source into target: objects field by field, anything else replaced. */
  def overlay(target: JsonNode, source: JsonNode): JsonNode = (target, source) match {
    // Example: target {a:1,b:{c:2}} with source {b:{d:3}} gives {a:1,b:{c:2,d:3}}; a field absent
    // from the target takes the source value, and arrays are replaced whole.
    case (targetObject: ObjectNode, sourceObject: ObjectNode) =>
      sourceObject.fields().forEachRemaining(field => targetObject.set[JsonNode](field.getKey, overlay(targetObject.get(field.getKey), field.getValue)))
      targetObject
    case _ => source
  }

  def unifiedDiff(input: String, output: String): String = {
    // linesIterator drops line terminators, so texts with CRLF and LF endings compare line for
    // line.
    val (inputLines, outputLines) = (input.linesIterator.toList.asJava, output.linesIterator.toList.asJava)
    // Hunks carry three lines of context, under headers labelled input and output.
    UnifiedDiffUtils.generateUnifiedDiff("input", "output", inputLines, DiffUtils.diff(inputLines, outputLines), 3).asScala.mkString("\n")
  }
}
