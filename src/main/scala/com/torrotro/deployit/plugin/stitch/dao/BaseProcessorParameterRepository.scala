/*
 * Saves processor parameters of subtype P, one at a time or as a list, and returns what was saved.
 */
package com.torrotro.deployit.plugin.stitch.dao

import com.torrotro.deployit.plugin.stitch.model.parameter.ProcessorParameter

trait BaseProcessorParameterRepository[P <: ProcessorParameter] {
  def add(processorParameter: P): P

  def add(processorParameters: List[P]): List[P]
}
