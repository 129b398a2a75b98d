/*
 * JPA entity for a named namespace stored in XLD_STITCH_NAMESPACES. Equality and hashing use the
 * name only, and a companion builds an instance from a name.
 */
package com.torrotro.deployit.plugin.stitch.model

import java.io.Serializable

import jakarta.persistence._
import org.hibernate.annotations.Nationalized

@Entity
@Table(name = "\"XLD_STITCH_NAMESPACES\"")
class Namespace extends GenericModel {

  @Nationalized
  @Column(name = "\"NAME\"")
  var name: String = _

  override def toString = s"Namespace($id, $name)"

  def canEqual(other: Any): Boolean = other.isInstanceOf[Namespace]

  // Namespaces are equal by name only, the id is not compared
  override def equals(other: Any): Boolean = other match {
    case that: Namespace =>
      (that canEqual this) &&
        name == that.name
    case _ => false
  }

  /**
   * Folds the name's hash with factor 31 from a zero seed, so the single field gives 31*0 +
   * name.hashCode, which equals the name's own hash and stays consistent with equals.
   */
  override def hashCode(): Int = {
    val state = Seq(name)
    state.map(_.hashCode()).foldLeft(0)((a, b) => 31 * a + b)
  }
}

object Namespace extends Serializable {
  def apply(name: String): Namespace = {
    val namespace = new Namespace
    namespace.name = name
    namespace
  }
}
