/*
 * Maps a parameter that belongs to a rule processor, laid out like the macro variant. Its table
 * XLD_STITCH_RULE_PROC_PARAMS joins the base parameter table on PROCESSOR_PARAM_ID and adds a
 * lazily fetched PROCESSOR_ID link stored as VARCHAR. The companion's four-argument factory sets
 * the inherited fields, and the five-argument one reuses it and then attaches the processor.
 */
package com.torrotro.deployit.plugin.stitch.model.parameter

import jakarta.persistence.{Entity, FetchType, JoinColumn, ManyToOne, PrimaryKeyJoinColumn, Table}
import org.hibernate.annotations.JdbcTypeCode
import org.hibernate.`type`.SqlTypes
import com.torrotro.deployit.plugin.stitch.model.processor.RuleProcessor

@Entity
@Table(name = "\"XLD_STITCH_RULE_PROC_PARAMS\"")
@PrimaryKeyJoinColumn(name = "\"PROCESSOR_PARAM_ID\"")
class RuleProcessorParameter() extends ProcessorParameter {
  /**
   * RuleProcessor.parameters is mapped by this field, so the foreign key is written only from
   * here.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "\"PROCESSOR_ID\"")
  @JdbcTypeCode(SqlTypes.VARCHAR)
  var processor: RuleProcessor = _

  override def toString(): String = {
    // Uses the same ProcessorParameter label as the macro variant, so the text does not tell the
    // two kinds apart, and it leaves fileContent out.
    s"ProcessorParameter($id, $processor, $name, $value, $sourceId)"
  }
}

object RuleProcessorParameter extends Serializable {
  def apply(sourceId: Int, processor: RuleProcessor, name: String, value: String, fileContent: String): RuleProcessorParameter = {
    // Example: RuleProcessorParameter(3, rp, "k", "v", null) yields sourceId 3, name "k",
    // fileContent None and processor rp.
    val processorParameter = RuleProcessorParameter(sourceId, name, value, fileContent)
    processorParameter.processor = processor
    processorParameter
  }

  /**
   * processor stays null; Option turns a null fileContent into None.
   */
  def apply(sourceId: Int, name: String, value: String, fileContent: String): RuleProcessorParameter = {
    val processorParameter = new RuleProcessorParameter
    processorParameter.name = name
    processorParameter.value = value
    processorParameter.sourceId = sourceId
    processorParameter.fileContent = Option(fileContent)
    processorParameter
  }
}
