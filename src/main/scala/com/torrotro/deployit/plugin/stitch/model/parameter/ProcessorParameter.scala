/*
 * Base entity for processor parameters, stored in XLD_STITCH_PROCESSOR_PARAMS with JOINED
 * inheritance, so each subclass row sits in its own table keyed by the same id. It exposes name,
 * value and file content through the StitchParameter getters.
 */
package com.torrotro.deployit.plugin.stitch.model.parameter

import jakarta.persistence.{Column, Convert, Entity, Inheritance, InheritanceType, Table}
import org.hibernate.annotations.Nationalized
import com.torrotro.deployit.plugin.stitch.dao.jpa.converter.StringOptionConverter
import com.torrotro.deployit.plugin.stitch.model.{Parameter, StitchParameter}

@Entity
@Table(name = "\"XLD_STITCH_PROCESSOR_PARAMS\"")
@Inheritance(strategy = InheritanceType.JOINED)
abstract class ProcessorParameter() extends Parameter with StitchParameter {

  /**
   * StringOptionConverter maps the Option to the FILE_CONTENT column, which is marked nationalized
   * for Unicode text.
   */
  @Column(name = "\"FILE_CONTENT\"") @Convert(converter = classOf[StringOptionConverter]) @Nationalized
  var fileContent: Option[String] = None

  override def getName(): String = name

  override def getValue(): String = value

  /**
   * None becomes Optional.empty through orNull.
   */
  override def getFileContent() = java.util.Optional.ofNullable(fileContent.orNull)

}
