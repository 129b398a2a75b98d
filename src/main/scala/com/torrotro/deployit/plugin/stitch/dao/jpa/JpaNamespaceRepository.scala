/*
 * Spring Data repository for namespaces. It derives queries from method names and adapts Java
 * Optional and the JPA methods to the NamespaceRepository API.
 */
package com.torrotro.deployit.plugin.stitch.dao.jpa

import java.util.{Optional, UUID}

import com.torrotro.deployit.plugin.stitch.dao.NamespaceRepository
import com.torrotro.deployit.plugin.stitch.dao.jpa.configuration.TransactionalStitchRepository
import com.torrotro.deployit.plugin.stitch.model.Namespace
import org.springframework.data.domain.{Page, Pageable}
import org.springframework.data.jpa.repository.JpaRepository
import org.springframework.stereotype.Repository

import scala.jdk.OptionConverters._

@Repository
@TransactionalStitchRepository
trait JpaNamespaceRepository extends NamespaceRepository with JpaRepository[Namespace, UUID] {
  /**
   * Returns an exact, case-sensitive match on name, and an empty Optional when none exists.
   */
  def findByName(name: String): Optional[Namespace]

  def findByNameContainingIgnoreCase(namePattern: String, pageable: Pageable): Page[Namespace]

  /**
   * A missing name becomes None rather than null.
   */
  override def get(name: String): Option[Namespace] = findByName(name).toScala

  override def add(namespace: Namespace): Namespace = save(namespace)

  override def list(pageable: Pageable): Page[Namespace] = findAll(pageable)

  /**
   * Keeps names that contain the pattern, ignoring case, page by page (for example "ops" matches
   * "DevOps").
   */
  override def listByNamePattern(namePattern: String, pageable: Pageable): Page[Namespace] =
    findByNameContainingIgnoreCase(namePattern, pageable)

  override def remove(namespace: Namespace): Unit = delete(namespace)
}
