/*
 * Request body for saving a file to a source branch with a commit message. Its bean setters let it
 * be filled field by field.
 */
package com.torrotro.deployit.engine.api.dto

import scala.beans.BeanProperty

class SaveFileDto extends AbstractDto {
  @BeanProperty var sourceId: String = _
  @BeanProperty var branchName: String = _
  @BeanProperty var fileName: String = _
  @BeanProperty var content: String = _
  @BeanProperty var commitMessage: String = _
}
