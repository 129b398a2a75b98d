package com.torrotro.deployit.plugin.stitch.service.engine.util

import scala.jdk.CollectionConverters._

/**
 * Strategies looked up by key; a strategy may be registered under several keys.
 */
class StrategyRegistry[T](strategies: Map[String, T]) {
  def getByKey(key: String, onMissing: String => T): T = strategies.getOrElse(key, onMissing(key))
}

object StrategyRegistry {
  def buildMultiKeyRegistry[T](strategies: java.util.List[T], keysOf: T => Iterable[String]): StrategyRegistry[T] =
    new StrategyRegistry(strategies.asScala.flatMap(strategy => keysOf(strategy).map(_ -> strategy)).toMap)
}
