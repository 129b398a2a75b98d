// Stand-in for the host server's API: only the members that stitch calls.
package com.torrotro.deployit.plugin.api.udm

import scala.beans.BeanProperty

class BaseConfigurationItem {
  @BeanProperty var id: String = _
  @BeanProperty var internalId: Int = _
}
