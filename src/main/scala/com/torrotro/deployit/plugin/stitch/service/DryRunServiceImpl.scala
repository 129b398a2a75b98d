/*
 * Runs a deployment through the stitch engine without storing anything. The rules come from the
 * request: YAML texts when any are given, else the indexed rules of a change set's branch, else
 * the main branch's indexed rules. Both dryRun overloads share run, which picks the rule set and
 * runs the engine. One overload turns the results into a preview, the other into the diff of a
 * single processor. YAML rules are validated first, and any error stops the run before parsing.
 */
package com.torrotro.deployit.plugin.stitch.service

import java.nio.charset.StandardCharsets.UTF_8
import java.util.UUID

import com.torrotro.deployit.core.rest.view.{InvocationDiffView, PreviewResult}
import com.torrotro.deployit.engine.api.dto.DryRunDeploymentDto
import com.torrotro.deployit.engine.spi.exception.DeployitException
import com.torrotro.deployit.plugin.stitch.dao.jpa.configuration.TransactionalStitchService
import com.torrotro.deployit.plugin.stitch.model.ci.GitSource
import com.torrotro.deployit.plugin.stitch.model.{Namespace, Processor}
import com.torrotro.deployit.plugin.stitch.service.engine.index.StitchEntities
import com.torrotro.deployit.plugin.stitch.service.engine.index.crawler.parser.StitchFileParser
import com.torrotro.deployit.plugin.stitch.service.engine.processor.ProcessorHandlerRegistry
import com.torrotro.deployit.plugin.stitch.service.engine.{DeployedResult, RuleSet, StitchEngine}
import com.torrotro.deployit.repository.RepositoryService

import scala.jdk.CollectionConverters._

/**
 * Dry runs of a deployment with rules given as YAML (never stored) or with a change set's indexed rules.
 */
@TransactionalStitchService
class DryRunServiceImpl(engine: StitchEngine, validation: RuleFileValidationServiceImpl, handlers: ProcessorHandlerRegistry,
                        repository: RepositoryService) {

  /**
   * Each text is named by its list position, as stitchRulesYaml[0], stitchRulesYaml[1], so every
   * message points at its entry; an empty list gives no errors.
   */
  def validateRules(stitchRulesYaml: List[String]): List[String] =
    stitchRulesYaml.zipWithIndex.flatMap { case (yaml, index) => validation.validate(s"stitchRulesYaml[$index]", yaml) }

  def dryRun(dto: DryRunDeploymentDto): PreviewResult = engine.preview(run(dto))

  def dryRun(deployedName: String, invocationIndex: Int, processorId: UUID, dto: DryRunDeploymentDto): InvocationDiffView =
    engine.processorDiff(run(dto), deployedName, invocationIndex, processorId)

  private def run(dto: DryRunDeploymentDto): List[DeployedResult] = {
    val yaml = Option(dto.stitchRulesYaml).map(_.asScala.toList).getOrElse(Nil)
    // Given YAML wins even when a change set is also named; Option(...).flatten treats a null
    // changeSet field the same as None.
    val ruleSet = Option(dto.changeSet).flatten match {
      case _ if yaml.nonEmpty => ruleSetOf(yaml)
      // The change set's sourceId is a CI id, read from the repository to reach the internal id
      // that indexed rows are keyed by.
      case Some(changeSet) => engine.indexedRules(Some(changeSet.branchName), repository.read[GitSource](changeSet.sourceId).internalId)
      case None => engine.indexedRules(None)
    }
    engine.run(dto.deployment, ruleSet)
  }

  /** Rules and macros parsed in memory; processors get ids from their definition's unique name and position. */
  private def ruleSetOf(yaml: List[String]): RuleSet = {
    val errors = validateRules(yaml)
    // The messages of all texts are joined, one per line, into a single exception.
    if (errors.nonEmpty) throw new DeployitException(errors.mkString("\n"))
    val documents = yaml.zipWithIndex.flatMap { case (text, index) =>
      // The file lookup always yields None, so file parameters are never resolved from a source
      // here.
      StitchFileParser.parse(s"stitchRulesYaml[$index]", text, handlers.fileContent(_ => None))
    }
    def named[P <: Processor](uniqueName: String, processors: List[P]): List[Processor] = processors.map { processor =>
      // Name-based UUIDs make ids repeatable: the same unique name and order give the same id on
      // every run, so a processorId taken from one dry run finds its processor in a later dry run
      // of the same YAML.
      processor.id = UUID.nameUUIDFromBytes(s"$uniqueName:${processor.order}".getBytes(UTF_8))
      processor
    }
    // Rules get source id 0 and no branch, definition or snippet, and are sorted by namespace then
    // name, the same order indexedRules gives.
    val rules = documents.filter(_.kind == "Rule").map { document =>
      val (rule, processors) = StitchEntities.rule(document, 0, None, Namespace(document.namespace), null, null)
      rule -> named(rule.getUniqueName, processors)
    }.sortBy { case (rule, _) => (rule.namespace.name, rule.name) }
    val macros = documents.filter(_.kind == "Macro").map { document =>
      val (stitchMacro, processors) = StitchEntities.`macro`(document, 0, None, Namespace(document.namespace), null, null)
      stitchMacro.getUniqueName -> (stitchMacro, named(stitchMacro.getUniqueName, processors))
    }.toMap
    // Macros from the YAML shadow indexed macros of the same unique name; any other name falls
    // back to the main branch's index.
    RuleSet(rules, uniqueName => macros.get(uniqueName).orElse(engine.indexedMacro(None)(uniqueName)))
  }
}
