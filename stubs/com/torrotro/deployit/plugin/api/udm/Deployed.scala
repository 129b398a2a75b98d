// Stand-in for the host server's API: only the members that stitch calls.
package com.torrotro.deployit.plugin.api.udm

import scala.beans.BeanProperty

/** A deployed item: D and C are the deployable and container types of the host; fileName and file are its artifact. */
class Deployed[D, C] {
  @BeanProperty var id: String = _
  @BeanProperty var name: String = _
  @BeanProperty var `type`: String = _
  @BeanProperty var properties: java.util.Map[String, String] = new java.util.HashMap[String, String]()
  @BeanProperty var fileName: String = _
  @BeanProperty var file: String = _
}

class DeployedApplication {
  @BeanProperty var id: String = _
  @BeanProperty var name: String = _
}
