/*
 * Maps a Processor subtype bound to one Rule onto XLD_STITCH_RULE_PROCESSORS; its PROCESSOR_ID
 * primary key also joins to the parent Processor row. The companion apply assigns all inherited
 * and own fields on a fresh instance. getParameters returns the rule-specific list that
 * RuleProcessorParameter rows point back to.
 */
package com.torrotro.deployit.plugin.stitch.model.processor

import jakarta.persistence.{Entity, FetchType, JoinColumn, ManyToOne, OneToMany, PrimaryKeyJoinColumn, Table}
import org.hibernate.annotations.{Cache, CacheConcurrencyStrategy, JdbcTypeCode}
import org.hibernate.`type`.SqlTypes
import com.torrotro.deployit.plugin.stitch.model.parameter.RuleProcessorParameter
import com.torrotro.deployit.plugin.stitch.model.specification.Rule
import com.torrotro.deployit.plugin.stitch.model.{Namespace, Processor, StitchDefinition}
import java.util

@Entity
@Table(name = "\"XLD_STITCH_RULE_PROCESSORS\"")
@PrimaryKeyJoinColumn(name = "\"PROCESSOR_ID\"")
class RuleProcessor() extends Processor {

  /**
   * Loaded lazily on first access; RULE_ID is typed VARCHAR.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "\"RULE_ID\"")
  @JdbcTypeCode(SqlTypes.VARCHAR)
  var rule: Rule = _

  /**
   * The mappedBy "processor" field on RuleProcessorParameter decides what is persisted, so set it
   * on each parameter. The list itself is only a cached, possibly briefly stale view.
   */
  @OneToMany(mappedBy = "processor")
  @Cache(usage = CacheConcurrencyStrategy.NONSTRICT_READ_WRITE)
  var parameters: util.List[RuleProcessorParameter] = _

  override def getParameters(): util.List[RuleProcessorParameter] = parameters

}

object RuleProcessor extends Serializable {
  /**
   * Each call that omits parameters gets its own new empty ArrayList. Because description follows
   * that default, it then has to be passed by name.
   */
  def apply(`type`: String, namespace: Namespace, rule: Rule, definition: StitchDefinition, sourceId: Int, phase: Option[Integer], weight: Option[Integer], order: Int, mergeType: Option[String], mergePath: Option[String], parameters: util.List[RuleProcessorParameter] = new util.ArrayList[RuleProcessorParameter](), description: String): RuleProcessor = {
    val processor = new RuleProcessor
    processor.`type` = `type`
    processor.namespace = namespace
    processor.rule = rule
    processor.definition = definition
    processor.sourceId = sourceId
    processor.phase = phase
    processor.weight = weight
    processor.mergeType = mergeType
    processor.mergePath = mergePath
    processor.description = description
    processor.parameters = parameters
    processor.order = order
    processor
  }
}
