/*
 * Adds rule conditions and deletes the ones that match a branch name and source id.
 */
package com.torrotro.deployit.plugin.stitch.dao

import com.torrotro.deployit.plugin.stitch.model.RuleCondition

trait RuleConditionRepository {
  def add(ruleCondition: RuleCondition): RuleCondition

  def deleteByRule_BranchNameAndSourceId(branchName: String, sourceId: Int): Unit
}
