/*
 * Builds the entities for one parsed Rule or Macro document together with their children. Each
 * child points back at its parent and shares the parent's sourceId, namespace and definition.
 * Processors record their position in the document as their order, and each processor's parameters
 * are attached to the processor built in the same step. The caller gets the parent and its
 * processors and decides whether to store them.
 */
package com.torrotro.deployit.plugin.stitch.service.engine.index

import com.torrotro.deployit.plugin.stitch.model.parameter.{MacroParameter, MacroProcessorParameter, RuleProcessorParameter}
import com.torrotro.deployit.plugin.stitch.model.processor.{MacroProcessor, RuleProcessor}
import com.torrotro.deployit.plugin.stitch.model.specification.{Macro, Rule}
import com.torrotro.deployit.plugin.stitch.model.{ContentSnippet, Namespace, RuleCondition, StitchDefinition}
import com.torrotro.deployit.plugin.stitch.service.engine.index.crawler.parser.StitchDocument

import scala.jdk.CollectionConverters._

/**
 * Builds the entities of one parsed document, linked to each other; the indexer stores them, a dry run keeps them in
 * memory.
 */
object StitchEntities {
  def rule(document: StitchDocument, sourceId: Int, branchName: Option[String], namespace: Namespace,
           definition: StitchDefinition, snippet: ContentSnippet): (Rule, List[RuleProcessor]) = {
    val rule = Rule(document.name, namespace, definition, sourceId, snippet, description = document.description, branchName = branchName)
    // Each condition is tied to the rule value built just above, so the rule must exist before its
    // conditions; conditions keep the order of the document.
    rule.conditions.addAll(document.conditions.map { case (name, value) => RuleCondition(sourceId, rule, name, value) }.asJava)
    (rule, document.processors.zipWithIndex.map { case (p, order) =>
      // zipWithIndex counts from zero, so the first processor listed gets order 0 and the next
      // gets 1. Phase, weight and merge settings pass through as the Options the parser produced.
      val processor = RuleProcessor(p.`type`, namespace, rule, definition, sourceId, p.phase, p.weight, order, p.mergeType, p.mergePath, description = p.description)
      processor.parameters.addAll(p.parameters.map(x => RuleProcessorParameter(sourceId, processor, x.name, x.valueText, x.content)).asJava)
      processor
    })
  }

  /**
   * Same shape as rule, except that the document's parameters become MacroParameter rows where a
   * rule has conditions.
   */
  def `macro`(document: StitchDocument, sourceId: Int, branchName: Option[String], namespace: Namespace,
              definition: StitchDefinition, snippet: ContentSnippet): (Macro, List[MacroProcessor]) = {
    val stitchMacro = Macro(document.name, namespace, definition, sourceId, snippet, description = document.description, branchName = branchName)
    stitchMacro.parameters.addAll(document.parameters.map { case (name, value) => MacroParameter(sourceId, stitchMacro, name, value) }.asJava)
    (stitchMacro, document.processors.zipWithIndex.map { case (p, order) =>
      val processor = MacroProcessor(p.`type`, namespace, stitchMacro, definition, sourceId, p.phase, p.weight, order, p.mergeType, p.mergePath, description = p.description)
      processor.parameters.addAll(p.parameters.map(x => MacroProcessorParameter(sourceId, processor, x.name, x.valueText, x.content)).asJava)
      processor
    })
  }
}
