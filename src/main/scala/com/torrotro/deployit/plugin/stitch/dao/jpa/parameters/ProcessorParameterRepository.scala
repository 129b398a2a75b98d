/*
 * Gives ProcessorParameter a Spring-registered repository by binding the generic base repository's
 * type parameter to that entity.
 */
package com.torrotro.deployit.plugin.stitch.dao.jpa.parameters

import com.torrotro.deployit.plugin.stitch.dao.jpa.configuration.TransactionalStitchRepository
import com.torrotro.deployit.plugin.stitch.model.parameter.ProcessorParameter
import org.springframework.stereotype.Repository

/**
 * Has no members of its own, so every operation comes from JpaBaseProcessorParameterRepository.
 */
@Repository
@TransactionalStitchRepository
trait ProcessorParameterRepository extends JpaBaseProcessorParameterRepository[ProcessorParameter] {
}
