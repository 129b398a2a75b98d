/*
 * Abstract JPA entity for a stitch processor, stored in XLD_STITCH_PROCESSORS with JOINED
 * inheritance, so each subclass's table joins on the shared id. A processor links lazily to its
 * namespace and definition and carries type, description, source id, order and optional merge,
 * phase and weight settings. It implements StitchProcessor by reading its type and its namespace's
 * name, and each subclass supplies its own parameters.
 */
package com.torrotro.deployit.plugin.stitch.model

import java.sql.Types

import com.torrotro.deployit.plugin.stitch.dao.jpa.converter.{IntegerOptionConverter, StringOptionConverter}
import com.torrotro.deployit.plugin.stitch.model.parameter.ProcessorParameter
import jakarta.persistence._
import org.hibernate.annotations.{JdbcTypeCode, Nationalized}

@Entity
@Table(name = "\"XLD_STITCH_PROCESSORS\"")
@Inheritance(strategy = InheritanceType.JOINED)
abstract class Processor extends GenericModel with StitchProcessor {

  @JdbcTypeCode(Types.VARCHAR)
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "\"NAMESPACE_ID\"")
  var namespace: Namespace = _

  @JdbcTypeCode(Types.VARCHAR)
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "\"DEFINITION_ID\"")
  var definition: StitchDefinition = _

  @Nationalized
  @Column(name = "\"TYPE\"")
  var `type`: String = _

  /**
   * Optional columns go through the Option converters, so None is stored as null; note that these
   * fields start as null rather than None until they are assigned or loaded.
   */
  @Nationalized
  @Convert(converter = classOf[StringOptionConverter])
  @Column(name = "\"MERGE_TYPE\"")
  var mergeType: Option[String] = _

  @Nationalized
  @Column(name = "\"DESCRIPTION\"")
  var description: String = _

  @Column(name = "\"SOURCE_ID\"")
  var sourceId: Int = _

  @Convert(converter = classOf[IntegerOptionConverter])
  @Column(name = "\"PHASE\"")
  var phase: Option[Integer] = _

  @Convert(converter = classOf[IntegerOptionConverter])
  @Column(name = "\"WEIGHT\"")
  var weight: Option[Integer] = _

  @Column(name = "\"ORDER\"")
  var order: Int = _

  @Nationalized
  @Convert(converter = classOf[StringOptionConverter])
  @Column(name = "\"MERGE_PATH\"")
  var mergePath: Option[String] = _

  /**
   * Each subclass returns its own parameter list, typed by the ProcessorParameter subtype it uses.
   */
  def getParameters(): java.util.List[_ <: ProcessorParameter]

  override def getType(): String = `type`

  /**
   * Reads the name through the lazily fetched namespace, which must already be set.
   */
  override def getNamespaceName(): String = namespace.name

  override def describeAsString(): String = "Processor " + id + " with type [" + `type` + "]"

  /**
   * Interpolates the namespace and definition, so printing a processor also calls their toString,
   * and the namespace appears as Namespace(id, name).
   */
  override def toString = s"Processor($id, $namespace, $definition, ${`type`}, $mergeType, $description, $sourceId, $weight, $order, $mergePath)"
}
