/*
 * Stitch definition contract: add, delete or list the definitions for a source and branch. It can
 * also report whether any definition uses a given namespace and list the distinct branch names
 * seen for a source.
 */
package com.torrotro.deployit.plugin.stitch.dao

import com.torrotro.deployit.plugin.stitch.model.{Namespace, StitchDefinition}

trait StitchDefinitionRepository {

  def add(definition: StitchDefinition): StitchDefinition

  def deleteBySourceIdAndBranchName(sourceId: Int, branchName: String): Unit

  def getBySourceIdAndBranchName(sourceId: Int, branchName: String): List[StitchDefinition]

  def existsByNamespace(namespace: Namespace): Boolean

  def getDistinctBranchNamesForSourceId(sourceId: Int): List[String]
}
