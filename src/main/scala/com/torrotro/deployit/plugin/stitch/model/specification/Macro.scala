/*
 * Defines the persisted Macro specification, stored in its own quoted table name, with its
 * parameters held as a cached one-to-many collection. Instances are built through the companion
 * apply, which fills the inherited Specification fields and converts optional values for storage.
 */
package com.torrotro.deployit.plugin.stitch.model.specification

import java.util

import com.torrotro.deployit.plugin.stitch.model.{ContentSnippet, Namespace, Specification, StitchDefinition}
import com.torrotro.deployit.plugin.stitch.model.parameter.MacroParameter

import jakarta.persistence.{Entity, OneToMany, Table}
import org.hibernate.annotations.{Cache, CacheConcurrencyStrategy}

@Entity
@Table(name = "\"XLD_STITCH_MACROS\"")
class Macro extends Specification {
  /**
   * Inverse side of the link: the macro field on MacroParameter owns the join, so adding to this
   * list alone does not persist anything. The collection uses Hibernate's non-strict read-write
   * cache.
   */
  @OneToMany(mappedBy = "macro")
  @Cache(usage = CacheConcurrencyStrategy.NONSTRICT_READ_WRITE)
  var parameters: util.List[MacroParameter] = _

  override def getKind = "Macro"

  override def toString = s"Macro($id, $namespace, $definition, $name, $sourceId, $description, $branchName)"
}

object Macro extends Serializable {
  /**
   * The default parameters argument builds a new empty ArrayList on each call, so Macros never
   * share one list.
   */
  def apply(name: String, namespace: Namespace, definition: StitchDefinition, sourceId: Int, contentSnippet: ContentSnippet,
            parameters: util.List[MacroParameter] = new util.ArrayList[MacroParameter](), description: Option[String] = None,
            branchName: Option[String] = None): Macro = {
    val macroSpec = new Macro
    macroSpec.name = name
    macroSpec.namespace = namespace
    macroSpec.definition = definition
    macroSpec.description = description
    macroSpec.sourceId = sourceId
    macroSpec.contentSnippet = contentSnippet
    macroSpec.parameters = parameters
    // An absent branch is stored as null.
    macroSpec.branchName = branchName.orNull
    macroSpec
  }
}
