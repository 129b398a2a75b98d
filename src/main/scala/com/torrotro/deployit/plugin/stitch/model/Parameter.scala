/*
 * Mapped superclass for name-value parameter entities tied to a source, adding NAME, VALUE and
 * SOURCE_ID columns next to the generated id.
 */
package com.torrotro.deployit.plugin.stitch.model

import jakarta.persistence._
import org.hibernate.annotations.Nationalized

@MappedSuperclass
abstract class Parameter extends GenericModel {

  @Nationalized
  @Column(name = "\"NAME\"")
  var name: String = _

  @Nationalized
  @Column(name = "\"VALUE\"")
  var value: String = _

  @Column(name = "\"SOURCE_ID\"")
  var sourceId: Int = _
}
