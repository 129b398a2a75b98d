/*
 * Request body carrying the two texts whose diff DryRunResourceImpl.diff returns.
 */
package com.torrotro.deployit.core.rest.view

import scala.beans.BeanProperty

class InvocationOutput {
  @BeanProperty
  var input: String = _

  @BeanProperty
  var output: String = _
}
