/*
 * Declares the lookup of the OutputConsumer for a given output type.
 */
package com.torrotro.deployit.plugin.stitch.service.engine.format.output

import com.torrotro.deployit.plugin.stitch.service.engine.format.output.consumer.OutputConsumer

trait OutputConsumerRegistry {
  def consumerFor(`type`: String): OutputConsumer
}
