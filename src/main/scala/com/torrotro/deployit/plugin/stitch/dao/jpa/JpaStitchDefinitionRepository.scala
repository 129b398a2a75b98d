/*
 * Spring Data repository for stitch definitions. It looks them up by source and branch, and lists
 * the distinct branch names of a source.
 */
package com.torrotro.deployit.plugin.stitch.dao.jpa

import java.util.UUID

import com.torrotro.deployit.plugin.stitch.dao.StitchDefinitionRepository
import com.torrotro.deployit.plugin.stitch.dao.jpa.configuration.TransactionalStitchRepository
import com.torrotro.deployit.plugin.stitch.model.StitchDefinition
import org.springframework.data.jpa.repository.{JpaRepository, Query}
import org.springframework.stereotype.Repository

import scala.jdk.CollectionConverters._

@Repository
@TransactionalStitchRepository
trait JpaStitchDefinitionRepository extends StitchDefinitionRepository with JpaRepository[StitchDefinition, UUID] {
  /**
   * A null branch name becomes an "is null" condition in this derived query.
   */
  def findBySourceIdAndBranchName(sourceId: Int, branchName: String): java.util.List[StitchDefinition]

  /**
   * Unlike the sync-state query, this one does not filter out null, so one null entry appears when
   * a definition has no branch name.
   */
  @Query("select distinct d.branchName from StitchDefinition d where d.sourceId = ?1")
  def findDistinctBranchNames(sourceId: Int): java.util.List[String]

  override def add(definition: StitchDefinition): StitchDefinition = save(definition)

  override def getBySourceIdAndBranchName(sourceId: Int, branchName: String): List[StitchDefinition] =
    findBySourceIdAndBranchName(sourceId, branchName).asScala.toList

  /**
   * Converts the Java list to a Scala List.
   */
  override def getDistinctBranchNamesForSourceId(sourceId: Int): List[String] = findDistinctBranchNames(sourceId).asScala.toList
}
