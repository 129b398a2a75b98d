/*
 * Maps a Processor subtype bound to one Macro onto XLD_STITCH_MACRO_PROCESSORS, whose PROCESSOR_ID
 * key joins the parent Processor row. The companion apply copies every argument onto a new
 * instance. The parameters list is exposed through getParameters, but the parameter entities own
 * that link.
 */
package com.torrotro.deployit.plugin.stitch.model.processor

import jakarta.persistence.{Entity, FetchType, JoinColumn, ManyToOne, OneToMany, PrimaryKeyJoinColumn, Table}
import org.hibernate.annotations.{Cache, CacheConcurrencyStrategy, JdbcTypeCode}
import org.hibernate.`type`.SqlTypes
import com.torrotro.deployit.plugin.stitch.model.parameter.MacroProcessorParameter
import com.torrotro.deployit.plugin.stitch.model.specification.Macro
import com.torrotro.deployit.plugin.stitch.model.{Namespace, Processor, StitchDefinition}
import java.util

@Entity
@Table(name = "\"XLD_STITCH_MACRO_PROCESSORS\"")
@PrimaryKeyJoinColumn(name = "\"PROCESSOR_ID\"")
class MacroProcessor() extends Processor {

  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "\"MACRO_ID\"")
  @JdbcTypeCode(SqlTypes.VARCHAR)
  var `macro`: Macro = _

  /**
   * Inverse side: MacroProcessorParameter.processor owns the link, so adding to this list alone
   * stores nothing. The collection is second-level cached, and NONSTRICT_READ_WRITE can serve it
   * briefly stale after an update.
   */
  @OneToMany(mappedBy = "processor")
  @Cache(usage = CacheConcurrencyStrategy.NONSTRICT_READ_WRITE)
  var parameters: util.List[MacroProcessorParameter] = _

  override def getParameters(): util.List[MacroProcessorParameter] = parameters

}

object MacroProcessor extends Serializable {
  /**
   * Because description comes after a defaulted argument, a call that omits parameters must pass
   * description by name. The default expression builds a new empty list on each call, so instances
   * built with the default never share one.
   */
  def apply(`type`: String, namespace: Namespace, `macro`: Macro, definition: StitchDefinition, sourceId: Int, phase: Option[Integer], weight: Option[Integer], order: Int, mergeType: Option[String], mergePath: Option[String], parameters: util.List[MacroProcessorParameter] = new util.ArrayList[MacroProcessorParameter](), description: String): MacroProcessor = {
    val processor = new MacroProcessor
    processor.`type` = `type`
    processor.namespace = namespace
    processor.`macro` = `macro`
    processor.definition = definition
    processor.sourceId = sourceId
    processor.phase = phase
    processor.weight = weight
    processor.mergeType = mergeType
    processor.mergePath = mergePath
    processor.description = description
    processor.parameters = parameters
    processor.order =  order
    processor
  }
}
