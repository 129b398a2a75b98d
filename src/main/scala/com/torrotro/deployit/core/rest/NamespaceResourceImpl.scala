/*
 * Lists namespaces page by page. It filters by name only when a pattern is given, and it reports
 * paging through response headers.
 */
package com.torrotro.deployit.core.rest

import com.torrotro.deployit.core.rest.view.NamespaceListItemView
import com.torrotro.deployit.engine.api.dto.{Ordering, Paging}
import com.torrotro.deployit.plugin.stitch.dao.NamespaceRepository
import com.torrotro.deployit.plugin.stitch.service.engine.util.StringUtil.isNotNil
import org.springframework.transaction.PlatformTransactionManager

class NamespaceResourceImpl(namespaces: NamespaceRepository, val transactionManager: PlatformTransactionManager)
  extends StitchResource with NamespaceResource with RestSupport {

  override def list(namePattern: String, order: Ordering, paging: Paging): List[NamespaceListItemView] = {
    checkPermissions()
    val view = inTransaction {
      // When isNotNil(namePattern) holds, the list keeps names that contain the pattern, ignoring
      // case (for example "ops" matches "DevOps"). Otherwise every namespace is listed.
      val page = if (isNotNil(namePattern)) namespaces.listByNamePattern(namePattern, pageable(order, paging)) else namespaces.list(pageable(order, paging))
      pageableView(page)(namespace => NamespaceListItemView(namespace.id, namespace.name))
    }
    addPaginationHeaders(view, response)
    view.items
  }
}
