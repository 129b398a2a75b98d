/*
 * Spring service that takes every InputAdapter bean and resolves one by input type, throwing
 * UnknownInputTypeException when no adapter matches.
 */
package com.torrotro.deployit.plugin.stitch.service.engine.format.input

import java.util

import com.torrotro.deployit.plugin.stitch.service.engine.format.input.adapter.InputAdapter
import com.torrotro.deployit.plugin.stitch.service.engine.util.StrategyRegistry
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

import scala.jdk.CollectionConverters._

@Service
class DynamicInputAdapterRegistry @Autowired()(adapters: util.List[InputAdapter]) extends InputAdapterRegistry {
  /**
   * Built once at construction, keying each adapter by the formats its getFileFormats returns.
   */
  private val registry = StrategyRegistry.buildMultiKeyRegistry[InputAdapter](adapters, _.getFileFormats.asScala)

  override def adapterFor(`type`: String): InputAdapter = registry.getByKey(`type`, key => throw new UnknownInputTypeException(key))

}
