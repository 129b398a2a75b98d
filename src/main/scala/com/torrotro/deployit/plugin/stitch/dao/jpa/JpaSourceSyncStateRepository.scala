/*
 * Spring Data repository for source sync states, keyed by the integer source id and a branch name.
 * A None branch becomes null, which a derived query turns into an "is null" test, so None selects
 * the state with no branch name.
 */
package com.torrotro.deployit.plugin.stitch.dao.jpa

import java.util.{Optional, UUID}

import com.torrotro.deployit.plugin.stitch.dao.SourceSyncStateRepository
import com.torrotro.deployit.plugin.stitch.dao.jpa.configuration.TransactionalStitchRepository
import com.torrotro.deployit.plugin.stitch.model.SourceSyncState
import jakarta.persistence.LockModeType
import org.springframework.data.jpa.repository.{JpaRepository, Lock, Query}
import org.springframework.stereotype.Repository

import scala.jdk.CollectionConverters._
import scala.jdk.OptionConverters._

@Repository
@TransactionalStitchRepository
trait JpaSourceSyncStateRepository extends SourceSyncStateRepository with JpaRepository[SourceSyncState, UUID] {
  /**
   * The PESSIMISTIC_WRITE lock holds the row lock until the surrounding transaction ends, so
   * concurrent writers of the same source and branch wait for it.
   */
  @Lock(LockModeType.PESSIMISTIC_WRITE)
  def readFirstBySourceIdAndBranchName(sourceId: Int, branchName: String): Optional[SourceSyncState]

  def findFirstBySourceIdAndBranchName(sourceId: Int, branchName: String): Optional[SourceSyncState]

  def findFirstBySourceId(sourceId: Int): Optional[SourceSyncState]

  def findBySourceId(sourceId: Int): java.util.List[SourceSyncState]

  /**
   * Rows with a null branch name are excluded, so the list holds only named branches.
   */
  @Query("select s.branchName from SourceSyncState s where s.sourceId = ?1 and s.branchName is not null")
  def findBranchNames(sourceId: Int): java.util.List[String]

  /**
   * This is the locking lookup; the plain lookup below reads without a lock.
   */
  override def getBySourceIdAndBranchNameForWrite(sourceId: Int, branchName: Option[String]): Option[SourceSyncState] =
    readFirstBySourceIdAndBranchName(sourceId, branchName.orNull).toScala

  override def getBySourceIdAndBranchName(sourceId: Int, branchName: Option[String]): Option[SourceSyncState] =
    findFirstBySourceIdAndBranchName(sourceId, branchName.orNull).toScala

  /**
   * When a source has several states, findFirst returns only one of them.
   */
  override def getBySourceId(sourceId: Int): Option[SourceSyncState] = findFirstBySourceId(sourceId).toScala

  override def findAllBySourceId(sourceId: Int): List[SourceSyncState] = findBySourceId(sourceId).asScala.toList

  override def add(syncState: SourceSyncState): SourceSyncState = save(syncState)

  override def list(): List[SourceSyncState] = findAll().asScala.toList

  /**
   * Returns only the non-null branch names of the source, in the order the database gives them.
   */
  override def findAllBranchesBySourceId(sourceId: Int): List[String] = findBranchNames(sourceId).asScala.toList
}
