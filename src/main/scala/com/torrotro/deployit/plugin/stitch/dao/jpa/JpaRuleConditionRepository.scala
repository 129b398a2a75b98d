/*
 * Two Spring Data repositories, one for rule conditions and one for macro parameters. Each adapts
 * its store's add to JpaRepository.save.
 */
package com.torrotro.deployit.plugin.stitch.dao.jpa

import java.util.UUID

import com.torrotro.deployit.plugin.stitch.dao.{MacroParameterRepository, RuleConditionRepository}
import com.torrotro.deployit.plugin.stitch.dao.jpa.configuration.TransactionalStitchRepository
import com.torrotro.deployit.plugin.stitch.model.RuleCondition
import com.torrotro.deployit.plugin.stitch.model.parameter.MacroParameter
import org.springframework.data.jpa.repository.JpaRepository
import org.springframework.stereotype.Repository

@Repository
@TransactionalStitchRepository
trait JpaRuleConditionRepository extends RuleConditionRepository with JpaRepository[RuleCondition, UUID] {
  /**
   * Returns the instance that save gives back, which is the one to keep using.
   */
  override def add(ruleCondition: RuleCondition): RuleCondition = save(ruleCondition)
}

@Repository
@TransactionalStitchRepository
trait JpaMacroParameterRepository extends MacroParameterRepository with JpaRepository[MacroParameter, UUID] {
  /**
   * Like the condition repository, this delegates straight to save and returns its result.
   */
  override def add(parameter: MacroParameter): MacroParameter = save(parameter)
}
