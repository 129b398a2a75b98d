// Stand-in for the host server's API: only the members that stitch calls.
package com.torrotro.deployit.core.rest.secured

import com.torrotro.deployit.security.PermissionDeniedException
import com.torrotro.deployit.security.permission.Permission

/** What is granted comes from the setting stitch.permissions (comma-separated names); unset grants all. */
abstract class AbstractSecuredResource {
  protected def hasPermission(permission: Permission): Boolean =
    sys.props.get("stitch.permissions").forall(_.split(",").map(_.trim).contains(permission.name))

  protected def checkPermission(permission: Permission, ciId: String): Unit =
    if (!hasPermission(permission)) throw PermissionDeniedException.withMessage(s"Permission ${permission.name} on $ciId is not granted to you.")
}
