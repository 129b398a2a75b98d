/*
 * Spring repository for macro processor parameters that inherits add from the JPA base and
 * declares a derived delete by the processor's macro branch name and a source id.
 */
package com.torrotro.deployit.plugin.stitch.dao.jpa.parameters

import com.torrotro.deployit.plugin.stitch.dao.jpa.configuration.TransactionalStitchRepository
import com.torrotro.deployit.plugin.stitch.model.parameter.MacroProcessorParameter
import org.springframework.stereotype.Repository

@Repository
@TransactionalStitchRepository
trait MacroProcessorParameterRepository extends JpaBaseProcessorParameterRepository[MacroProcessorParameter] {
  def deleteByProcessor_Macro_BranchNameAndSourceId(branchName: String, sourceId: Int): Unit

}
