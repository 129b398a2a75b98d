// Stand-in for the host server's API: only the members that stitch calls.
package com.torrotro.deployit.security.permission

case class Permission(name: String)

object Permission {
  val READ: Permission = Permission("read")
  val EDIT_REPO: Permission = Permission("repo#edit")
}
