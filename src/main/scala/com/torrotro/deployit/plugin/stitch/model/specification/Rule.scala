/*
 * Defines the persisted Rule specification with its conditions as a one-to-many collection, built
 * through the companion apply that fills the inherited Specification fields.
 */
package com.torrotro.deployit.plugin.stitch.model.specification

import java.util

import com.torrotro.deployit.plugin.stitch.model.{ContentSnippet, Namespace, RuleCondition, Specification, StitchDefinition}

import jakarta.persistence.{Entity, OneToMany, Table}

@Entity
@Table(name = "\"XLD_STITCH_RULES\"")
class Rule extends Specification {
  /**
   * Mapped by the rule field on RuleCondition, which owns the link; unlike Macro parameters, this
   * collection has no second-level cache.
   */
  @OneToMany(mappedBy = "rule")
  var conditions: util.List[RuleCondition] = _

  override def getKind = "Rule"

  override def toString = s"Rule($id, $namespace, $definition, $name, $sourceId, $conditions, $description, $branchName)"
}

object Rule extends Serializable {
  def apply(name: String, namespace: Namespace, definition: StitchDefinition, sourceId: Int, contentSnippet: ContentSnippet,
            conditions: util.List[RuleCondition] = new util.ArrayList[RuleCondition](), description: Option[String] = None, branchName: Option[String] = None): Rule = {
    val rule = new Rule
    rule.name = name
    rule.namespace = namespace
    rule.definition = definition
    rule.sourceId = sourceId
    rule.conditions = conditions
    rule.contentSnippet = contentSnippet
    rule.description = description
    // A missing branch name is stored as null, while description stays an Option.
    rule.branchName = branchName.orNull
    rule
  }
}
