/*
 * Spring Data generates the content repository, and add only delegates to save.
 */
package com.torrotro.deployit.plugin.stitch.dao.jpa

import java.util.UUID

import com.torrotro.deployit.plugin.stitch.dao.ContentRepository
import com.torrotro.deployit.plugin.stitch.dao.jpa.configuration.TransactionalStitchRepository
import com.torrotro.deployit.plugin.stitch.model.StitchContent
import org.springframework.data.jpa.repository.JpaRepository
import org.springframework.stereotype.Repository

@Repository
@TransactionalStitchRepository
trait JpaContentRepository extends ContentRepository with JpaRepository[StitchContent, UUID] {
  /**
   * save can hand back a different instance from the one passed in, so callers should keep the
   * returned entity.
   */
  override def add(stitchContent: StitchContent): StitchContent = save(stitchContent)
}
