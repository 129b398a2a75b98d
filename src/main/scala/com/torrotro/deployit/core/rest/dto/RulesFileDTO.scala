/*
 * Mutable bean-style request bodies that name a rules file, its content and its source branch.
 */
package com.torrotro.deployit.core.rest.dto

import scala.beans.BeanProperty

class NewRulesFileDTO {
  @BeanProperty var sourceId: String = _
  @BeanProperty var branchName: String = _
  @BeanProperty var fileName: String = _
  @BeanProperty var content: String = _
}

class UpdateRulesFileDTO extends NewRulesFileDTO
