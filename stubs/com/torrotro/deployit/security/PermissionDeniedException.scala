// Stand-in for the host server's API: only the members that stitch calls.
package com.torrotro.deployit.security

class PermissionDeniedException(msg: String) extends RuntimeException(msg)

object PermissionDeniedException {
  def withMessage(msg: String): PermissionDeniedException = new PermissionDeniedException(msg)
}
