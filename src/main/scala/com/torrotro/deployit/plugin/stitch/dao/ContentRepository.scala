/*
 * Persists stitch content and deletes all content that matches a source id and branch name.
 */
package com.torrotro.deployit.plugin.stitch.dao

import com.torrotro.deployit.plugin.stitch.model.StitchContent

trait ContentRepository {
  def add(stitchContent: StitchContent): StitchContent

  def deleteBySourceIdAndBranchName(sourceId: Int, branchName: String): Unit
}
