/*
 * Implements the parameter-saving contract on a Spring Data JpaRepository keyed by UUID, so each
 * subtype gets add by delegating to save and saveAll.
 */
package com.torrotro.deployit.plugin.stitch.dao.jpa.parameters

import java.util.UUID

import com.torrotro.deployit.plugin.stitch.dao.BaseProcessorParameterRepository
import com.torrotro.deployit.plugin.stitch.model.parameter.ProcessorParameter
import org.springframework.data.jpa.repository.JpaRepository

import scala.jdk.CollectionConverters._

trait JpaBaseProcessorParameterRepository[P <: ProcessorParameter] extends BaseProcessorParameterRepository[P] with JpaRepository[P, UUID] {

  override def add(processorParameter: P): P = this.save(processorParameter)

  /**
   * The Scala list is wrapped for saveAll, and the Java list it returns is copied into an
   * immutable Scala list.
   */
  override def add(processorParameters: List[P]): List[P] = this.saveAll(processorParameters.asJava).asScala.toList
}
