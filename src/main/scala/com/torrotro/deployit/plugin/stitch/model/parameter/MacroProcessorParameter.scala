/*
 * Maps a parameter that belongs to a macro processor to its own table, joined to the shared
 * processor-parameter table by PROCESSOR_PARAM_ID. The companion's four-argument factory fills the
 * inherited name, value, sourceId and file content. The five-argument factory reuses it and then
 * links the owning processor, lazily fetched through a PROCESSOR_ID column stored as VARCHAR.
 */
package com.torrotro.deployit.plugin.stitch.model.parameter

import jakarta.persistence.{Entity, FetchType, JoinColumn, ManyToOne, PrimaryKeyJoinColumn, Table}
import org.hibernate.annotations.JdbcTypeCode
import org.hibernate.`type`.SqlTypes
import com.torrotro.deployit.plugin.stitch.model.processor.MacroProcessor

@Entity
@Table(name = "\"XLD_STITCH_MACRO_PROC_PARAMS\"")
@PrimaryKeyJoinColumn(name = "\"PROCESSOR_PARAM_ID\"")
class MacroProcessorParameter() extends ProcessorParameter {
  /**
   * Owning side of MacroProcessor.parameters, so only this field writes PROCESSOR_ID.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "\"PROCESSOR_ID\"")
  @JdbcTypeCode(SqlTypes.VARCHAR)
  var processor: MacroProcessor = _

  override def toString(): String = {
    // The text leaves fileContent out and includes the processor reference.
    s"ProcessorParameter($id, $processor, $name, $value, $sourceId)"
  }
}

object MacroProcessorParameter extends Serializable {
  def apply(sourceId: Int, processor: MacroProcessor, name: String, value: String, fileContent: String): MacroProcessorParameter = {
    // Building through the four-argument factory first gives fileContent the same null-to-None
    // handling before the processor link is set.
    val processorParameter = MacroProcessorParameter(sourceId, name, value, fileContent)
    processorParameter.processor = processor
    processorParameter
  }

  /**
   * Leaves processor null; Option turns a null fileContent into None.
   */
  def apply(sourceId: Int, name: String, value: String, fileContent: String): MacroProcessorParameter = {
    val processorParameter = new MacroProcessorParameter
    processorParameter.name = name
    processorParameter.value = value
    processorParameter.sourceId = sourceId
    processorParameter.fileContent = Option(fileContent)
    processorParameter
  }
}
