package com.torrotro.deployit.plugin.stitch.service.engine.processor

import com.torrotro.deployit.plugin.stitch.service.engine.processor.handler.ProcessorHandler
import com.torrotro.deployit.plugin.stitch.service.engine.util.StrategyRegistry
import org.springframework.beans.factory.ObjectProvider
import org.springframework.stereotype.Service

import scala.jdk.CollectionConverters._

/**
 * The ProcessorHandler beans by type.
 */
@Service
class ProcessorHandlerRegistry(handlers: ObjectProvider[ProcessorHandler]) {
  private lazy val registry = StrategyRegistry.buildMultiKeyRegistry[ProcessorHandler](handlers.orderedStream().toList, handler => List(handler.`type`()))

  def handlerFor(`type`: String): ProcessorHandler =
    registry.getByKey(`type`, key => throw new InvalidProcessorException(s"Unknown processor type [$key]"))

  def isHandled(`type`: String): Boolean = registry.getByKey(`type`, _ => null) != null

  /**
   * The file content of a parameter: for the handler's file parameter, the text of the file that its value names, or
   * else the value itself; null for any other parameter.
   */
  def fileContent(fileText: String => Option[String])(`type`: String, name: String, value: String): String =
    Option(registry.getByKey(`type`, _ => null)).filter(_.fileParameterName() == name).map(_ => fileText(value).getOrElse(value)).orNull
}
