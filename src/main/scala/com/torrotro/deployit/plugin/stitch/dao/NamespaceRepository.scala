/*
 * Namespace storage contract: lookup by name returning an Option, add, remove, and paged listing
 * of either all namespaces or those matching a name pattern.
 */
package com.torrotro.deployit.plugin.stitch.dao

import com.torrotro.deployit.plugin.stitch.model.Namespace
import org.springframework.data.domain.{Page, Pageable}

trait NamespaceRepository {
  def get(name: String): Option[Namespace]

  def add(namespace: Namespace): Namespace

  def list(pageable: Pageable): Page[Namespace]

  def listByNamePattern(namePattern: String, pageable: Pageable): Page[Namespace]

  def remove(namespace: Namespace): Unit
}
