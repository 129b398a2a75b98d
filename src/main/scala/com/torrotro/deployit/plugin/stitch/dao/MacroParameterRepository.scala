/*
 * Adds macro parameters and deletes the ones that match a branch name and source id.
 */
package com.torrotro.deployit.plugin.stitch.dao

import com.torrotro.deployit.plugin.stitch.model.parameter.MacroParameter

trait MacroParameterRepository {
  def add(parameter: MacroParameter): MacroParameter

  def deleteByMacro_BranchNameAndSourceId(branchName: String, sourceId: Int): Unit
}
