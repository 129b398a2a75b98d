/*
 * Stores and queries the sync state of each source, keyed by source id and an optional branch
 * name. The get methods return at most one state as an Option, while the findAll methods and list
 * return lists, and removal works by source or by source and branch.
 */
package com.torrotro.deployit.plugin.stitch.dao

import com.torrotro.deployit.plugin.stitch.model.SourceSyncState

trait SourceSyncStateRepository {
  def getBySourceIdAndBranchNameForWrite(sourceId: Int, branchName: Option[String]): Option[SourceSyncState]

  def getBySourceIdAndBranchName(sourceId: Int, branchName: Option[String]): Option[SourceSyncState]

  def getBySourceId(sourceId: Int): Option[SourceSyncState]

  def findAllBySourceId(sourceId: Int): List[SourceSyncState]

  def add(syncState: SourceSyncState): SourceSyncState

  def removeBySourceId(sourceId: Int): Unit

  def list(): List[SourceSyncState]

  def findAllBranchesBySourceId(sourceId: Int): List[String]

  def removeBySourceIdAndBranchName(sourceId: Int, branchName: String): Unit
}
