/*
 * Previews a deployment against the main branch's indexed rules. Each of the three public methods
 * re-runs the engine from scratch through results, so every call reads the index as it is at that
 * moment.
 */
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
  private def results(deployment: Deployment) = engine.run(deployment, engine.indexedRules(None))

  def preview(deployment: Deployment): PreviewResult = engine.preview(results(deployment))

  def preview(deployedName: String, invocationIndex: Int, processorId: UUID, deployment: Deployment): InvocationDiffView =
    engine.processorDiff(results(deployment), deployedName, invocationIndex, processorId)

  /**
   * True when at least one deployed with a file matched some rule; deployeds without a file give
   * no result and so never count.
   */
  def hasStitchPreview(deployment: Deployment): StitchEvaluationView =
    StitchEvaluationView(results(deployment).exists(_.invocations.nonEmpty))
}
