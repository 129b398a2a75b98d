/*
 * Maps a named value that belongs to one Macro onto the XLD_STITCH_MACRO_PARAMETERS table. The
 * companion apply fills a new instance's inherited fields and its macro link, and leaves id unset.
 */
package com.torrotro.deployit.plugin.stitch.model.parameter

import jakarta.persistence.{Entity, FetchType, JoinColumn, ManyToOne, Table}
import org.hibernate.annotations.JdbcTypeCode
import org.hibernate.`type`.SqlTypes
import com.torrotro.deployit.plugin.stitch.model.Parameter
import com.torrotro.deployit.plugin.stitch.model.specification.Macro

@Entity
@Table(name = "\"XLD_STITCH_MACRO_PARAMETERS\"")
class MacroParameter() extends Parameter() {

  /**
   * Lazy link: the Macro is fetched on first access, and the MACRO_ID key is read and written as
   * VARCHAR.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "\"MACRO_ID\"")
  @JdbcTypeCode(SqlTypes.VARCHAR)
  var `macro`: Macro = _

  override def toString(): String = {
    s"MacroParameter($id, ${`macro`}, $name, $value, $sourceId)"
  }
}

object MacroParameter extends Serializable {
  def apply(sourceId: Int, `macro`: Macro, name: String, value: String): MacroParameter = {
    val parameter = new MacroParameter
    parameter.sourceId = sourceId
    parameter.`macro` = `macro`
    parameter.name = name
    parameter.value = value
    parameter
  }
}
