// Stand-in for the host server's API: only the members that stitch calls.
package com.torrotro.deployit.repository

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

import com.torrotro.deployit.engine.spi.exception.DeployitException
import com.torrotro.deployit.plugin.api.udm.BaseConfigurationItem
import com.torrotro.deployit.plugin.api.validation.{Rule, ValidationContext, Validator}

import scala.jdk.CollectionConverters._

/** An in-memory CI repository: create validates the CI's @Rule-annotated fields and gives it the next internal id. */
class RepositoryService {
  private val items = new ConcurrentHashMap[String, BaseConfigurationItem]()
  private val nextInternalId = new AtomicInteger()

  def create[T <: BaseConfigurationItem](ci: T): T = {
    val context = new ValidationContext
    for {
      clazz <- Iterator.iterate[Class[_]](ci.getClass)(_.getSuperclass).takeWhile(_ != null)
      field <- clazz.getDeclaredFields
      annotation <- field.getAnnotations
      rule <- Option(annotation.annotationType.getAnnotation(classOf[Rule]))
    } {
      field.setAccessible(true)
      rule.clazz.getDeclaredConstructor().newInstance().asInstanceOf[Validator[AnyRef]].validate(field.get(ci), context)
    }
    if (context.errors.nonEmpty) throw new DeployitException(context.errors.mkString("; "))
    ci.internalId = nextInternalId.incrementAndGet()
    items.put(ci.id, ci)
    ci
  }

  def read[T <: BaseConfigurationItem](id: String): T =
    Option(items.get(id)).getOrElse(throw new DeployitException(s"Repository entity $id not found")).asInstanceOf[T]

  def list[T <: BaseConfigurationItem](clazz: Class[T]): List[T] =
    items.values.asScala.collect { case ci if clazz.isInstance(ci) => clazz.cast(ci) }.toList.sortBy(_.internalId)
}
