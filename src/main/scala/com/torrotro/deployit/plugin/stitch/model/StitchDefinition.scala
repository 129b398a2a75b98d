/*
 * Maps one definition of a given kind, for a source and branch, to a JPA row that refers by
 * foreign key to a StitchContent row and a Namespace row. The companion apply only assigns fields,
 * and the linked entities must be passed in.
 */
package com.torrotro.deployit.plugin.stitch.model

import jakarta.persistence._
import org.hibernate.annotations.{JdbcTypeCode, Nationalized}

import java.sql.Types

@Entity
@Table(name = "\"XLD_STITCH_DEFINITION\"")
class StitchDefinition extends GenericModel {

  @Column(name = "\"SOURCE_ID\"")
  var sourceId: Int = _

  @Column(name = "\"KIND\"")
  @Nationalized
  var kind: String = _

  @JdbcTypeCode(Types.VARCHAR)
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "\"CONTENT_ID\"")
  var content: StitchContent = _

  @JdbcTypeCode(Types.VARCHAR)
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "\"NAMESPACE_ID\"")
  var namespace: Namespace = _

  @Column(name = "\"BRANCH_NAME\"")
  @Nationalized
  var branchName: String = _

  /**
   * Interpolating namespace and content calls their toString, which on a lazy proxy can force a
   * load.
   */
  override def toString: String = s"StitchDefinition($id, $kind, $namespace, $content)"

}

object StitchDefinition extends Serializable {

  def apply(sourceId: Int, branchName: String, kind: String, namespace: Namespace, content: StitchContent): StitchDefinition = {
    val definition = new StitchDefinition
    definition.sourceId = sourceId
    definition.kind = kind
    definition.namespace = namespace
    definition.content = content
    definition.branchName = branchName
    definition
  }

}
