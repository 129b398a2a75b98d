/*
 * Base class for the stitch REST resources that adds pagination headers and permission checks on
 * top of the secured resource base. Every permission check requires the stitch VIEW permission and
 * throws PermissionDeniedException when it is missing.
 */
package com.torrotro.deployit.core.rest

import ai.digital.deploy.core.common.security.permission.StitchPermissions
import com.torrotro.deployit.core.rest.api.support.PaginationSupport
import com.torrotro.deployit.core.rest.secured.AbstractSecuredResource
import com.torrotro.deployit.core.rest.view.PageableView
import com.torrotro.deployit.plugin.stitch.service.engine.util.StringUtil.isNotNil
import com.torrotro.deployit.security.PermissionDeniedException
import com.torrotro.deployit.security.permission.Permission
import org.jboss.resteasy.spi.HttpResponse

abstract class StitchResource extends AbstractSecuredResource {
  protected def addPaginationHeaders(pageableView: PageableView[_], response: HttpResponse) = {
    PaginationSupport.addTotalCountHeader(pageableView.totalCount, response)
    PaginationSupport.addHasNextPageHeader(pageableView.hasNext, response)
  }

  protected def checkPermissions(): Unit = checkPermissions("Neither ADMIN nor STITCH#VIEW permissions are granted to you.")

  /**
   * Runs the global VIEW check first, then checks the permission on the given CI only when
   * isNotNil accepts sourceId, so calls without a source skip the per-CI check.
   */
  protected def checkPermissions(sourceId: String, ciPermissions: Permission): Unit = {
    checkPermissions()
    if (isNotNil(sourceId)) {
     checkPermission(ciPermissions, sourceId)
    }
  }

  protected def checkPermissions(errorMsg: String): Unit = {
    if (!hasPermission(StitchPermissions.VIEW)) {
      throw PermissionDeniedException.withMessage(errorMsg)
    }
  }
}

object StitchResource {
  final val StitchContext = "/stitch"
}
