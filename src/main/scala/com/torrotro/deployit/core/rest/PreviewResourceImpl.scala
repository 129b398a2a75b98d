/*
 * Preview endpoints that check permissions and pass the deployment straight to PreviewServiceImpl.
 */
package com.torrotro.deployit.core.rest

import java.util.UUID

import com.torrotro.deployit.core.rest.view.{InvocationDiffView, PreviewResult, StitchEvaluationView}
import com.torrotro.deployit.engine.api.dto.Deployment
import com.torrotro.deployit.plugin.stitch.service.PreviewServiceImpl

class PreviewResourceImpl(previewService: PreviewServiceImpl) extends StitchResource with PreviewResource {
  override def preview(deployment: Deployment): PreviewResult = {
    checkPermissions()
    previewService.preview(deployment)
  }

  /**
   * This overload narrows the preview to one processor of one invocation for a named deployed
   * item.
   */
  override def preview(deployedName: String, invocationIndex: Int, processorId: UUID, deployment: Deployment): InvocationDiffView = {
    checkPermissions()
    previewService.preview(deployedName, invocationIndex, processorId, deployment)
  }

  override def hasStitchPreview(deployment: Deployment): StitchEvaluationView = {
    checkPermissions()
    previewService.hasStitchPreview(deployment)
  }
}
