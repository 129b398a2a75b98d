/*
 * Spring service that gathers the OutputConsumer beans into a registry keyed by their file formats
 * and resolves one per output type.
 */
package com.torrotro.deployit.plugin.stitch.service.engine.format.output

import java.util

import com.torrotro.deployit.plugin.stitch.service.engine.format.output.consumer.OutputConsumer
import com.torrotro.deployit.plugin.stitch.service.engine.util.StrategyRegistry
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

import scala.jdk.CollectionConverters._

@Service
class DynamicOutputConsumerRegistry @Autowired()(consumers: util.List[OutputConsumer]) extends OutputConsumerRegistry {
  private val registry = StrategyRegistry.buildMultiKeyRegistry[OutputConsumer](consumers, _.getFileFormats().asScala)

  /**
   * For an unknown type, the fallback throws UnknownOutputTypeException carrying the requested
   * key, so no null is returned.
   */
  override def consumerFor(`type`: String): OutputConsumer =
    registry.getByKey(`type`, key => throw new UnknownOutputTypeException(key))

}
