/*
 * Carries a source id and branch name as mutable fields with generated JavaBean getters and
 * setters.
 */
package com.torrotro.deployit.engine.api.dto

import scala.beans.BeanProperty

class ChangeSetDto extends AbstractDto{

  @BeanProperty
  var sourceId: String = _

  @BeanProperty
  var branchName: String = _

  /**
   * The no-arg constructor leaves both fields null.
   */
  def this(sourceId: String, branchName: String) {
    // Scala requires an auxiliary constructor to call the primary one first.
    this()
    this.sourceId = sourceId
    this.branchName = branchName
  }
}
