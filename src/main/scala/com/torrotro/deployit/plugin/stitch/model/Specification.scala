/*
 * Declares the columns shared by concrete specification entities. Table-per-class inheritance
 * stores each subclass in its own table, and each row links lazily to a namespace and a stitch
 * definition.
 */
package com.torrotro.deployit.plugin.stitch.model

import com.torrotro.deployit.plugin.stitch.dao.jpa.converter.StringOptionConverter
import jakarta.persistence._
import org.hibernate.annotations.{JdbcTypeCode, Nationalized}

import java.sql.Types

@Entity
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
abstract class Specification extends GenericModel {

  @JdbcTypeCode(Types.VARCHAR)
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "\"NAMESPACE_ID\"")
  var namespace: Namespace = _

  @JdbcTypeCode(Types.VARCHAR)
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "\"DEFINITION_ID\"")
  var definition: StitchDefinition = _

  @Column(name = "\"NAME\"")
  @Nationalized
  var name: String = _

  @Column(name = "\"SOURCE_ID\"")
  var sourceId: Int = _

  /**
   * StringOptionConverter maps the column to an Option, but the field starts as null, not None,
   * until it is set or loaded.
   */
  @Column(name = "\"DESCRIPTION\"")
  @Convert(converter = classOf[StringOptionConverter])
  @Nationalized
  var description: Option[String] = _

  @Embedded
  var contentSnippet: ContentSnippet = _

  @Column(name = "\"BRANCH_NAME\"")
  @Nationalized
  var branchName: String = _

  /**
   * Each concrete subclass must supply its kind label.
   */
  def getKind: String

  /**
   * Needs a non-null namespace and may trigger its lazy load. For example, namespace "ns" and name
   * "app" give "ns:app".
   */
  def getUniqueName: String = s"${namespace.name}:$name"

}
