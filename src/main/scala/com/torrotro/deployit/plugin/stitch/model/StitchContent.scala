/*
 * Stores the text of one named file for a source and branch as a JPA row. The companion apply
 * fills all four declared fields and leaves the inherited ones untouched.
 */
package com.torrotro.deployit.plugin.stitch.model

import jakarta.persistence._
import org.hibernate.annotations.Nationalized

@Entity
@Table(name = "\"XLD_STITCH_CONTENT\"")
class StitchContent extends GenericModel {

  @Column(name = "\"SOURCE_ID\"")
  var sourceId: Int = _

  @Column(name = "\"FILE_NAME\"")
  @Nationalized
  var fileName: String = _

  @Column(name = "\"FILE_CONTENT\"")
  @Nationalized
  var fileContent: String = _

  @Column(name = "\"BRANCH_NAME\"")
  @Nationalized
  var branchName: String = _

  /**
   * Omits content, source and branch, so printing an instance never writes the file text.
   */
  override def toString: String = s"StitchContent($id, $fileName)"

}

object StitchContent extends Serializable {

  def apply(sourceId: Int, branchName: String, fileName: String, fileContent: String): StitchContent = {
    val content = new StitchContent
    content.sourceId = sourceId
    content.fileContent = fileContent
    content.fileName = fileName
    content.branchName = branchName
    content
  }

}
