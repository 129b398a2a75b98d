// Stand-in for the host server's API: only the members that stitch calls.
package ai.digital.deploy.core.common.security.permission

import com.torrotro.deployit.security.permission.Permission

object StitchPermissions {
  val VIEW: Permission = Permission("stitch#view")
}
