package com.torrotro.deployit.plugin.stitch.service

import java.util.UUID

import com.torrotro.deployit.core.rest.view.{InvocationDiffView, PreviewResult, StitchEvaluationView}
import com.torrotro.deployit.engine.api.dto.Deployment
import com.torrotro.deployit.plugin.stitch.dao.jpa.configuration.TransactionalStitchService
import com.torrotro.deployit.plugin.stitch.service.engine.StitchEngine

/**
 * Previews of a deployment with the main branch's rules.
 */
@TransactionalStitchService
class PreviewServiceImpl(engine: StitchEngine) {
  def preview(deployment: Deployment): PreviewResult = engine.preview(engine.run(deployment, engine.indexedRules(None)))

  def preview(deployedName: String, invocationIndex: Int, processorId: UUID, deployment: Deployment): InvocationDiffView =
    engine.processorDiff(engine.run(deployment, engine.indexedRules(None)), deployedName, invocationIndex, processorId)

  def hasStitchPreview(deployment: Deployment): StitchEvaluationView =
    StitchEvaluationView(engine.run(deployment, engine.indexedRules(None)).exists(_.invocations.nonEmpty))
}
