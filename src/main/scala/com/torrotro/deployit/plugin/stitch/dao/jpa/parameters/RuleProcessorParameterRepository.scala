/*
 * Spring repository for rule processor parameters that inherits add from the JPA base and declares
 * a derived delete by the processor's rule branch name and a source id.
 */
package com.torrotro.deployit.plugin.stitch.dao.jpa.parameters

import com.torrotro.deployit.plugin.stitch.dao.jpa.configuration.TransactionalStitchRepository
import com.torrotro.deployit.plugin.stitch.model.parameter.RuleProcessorParameter
import org.springframework.stereotype.Repository

@Repository
@TransactionalStitchRepository
trait RuleProcessorParameterRepository extends JpaBaseProcessorParameterRepository[RuleProcessorParameter] {
  def deleteByProcessor_Rule_BranchNameAndSourceId(branchName: String, sourceId: Int): Unit

}
