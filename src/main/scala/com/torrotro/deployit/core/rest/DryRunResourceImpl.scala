/*
 * Dry-run endpoints that check permissions and delegate to DryRunServiceImpl, converting Java
 * lists to Scala and back.
 */
package com.torrotro.deployit.core.rest

import java.util

import com.torrotro.deployit.core.rest.view.{InvocationDiffView, InvocationOutput, PreviewResult}
import com.torrotro.deployit.engine.api.dto.DryRunDeploymentDto
import com.torrotro.deployit.plugin.stitch.service.DryRunServiceImpl
import com.torrotro.deployit.plugin.stitch.service.engine.StitchEngine

import scala.jdk.CollectionConverters._

class DryRunResourceImpl(dryRunService: DryRunServiceImpl) extends StitchResource with DryRunResource {
  override def validateRules(stitchRulesYaml: util.List[String]): util.List[String] = {
    checkPermissions()
    dryRunService.validateRules(stitchRulesYaml.asScala.toList).asJava
  }

  override def dryRun(deployment: DryRunDeploymentDto): PreviewResult = {
    checkPermissions()
    dryRunService.dryRun(deployment)
  }

  override def dryRun(deployedName: String, invocationIndex: Int, processorId: util.UUID, deployment: DryRunDeploymentDto): InvocationDiffView = {
    checkPermissions()
    dryRunService.dryRun(deployedName, invocationIndex, processorId, deployment)
  }

  /**
   * Compares the two posted texts directly with StitchEngine.unifiedDiff and needs no service or
   * stored data.
   */
  override def diff(diff: InvocationOutput): String = {
    checkPermissions()
    StitchEngine.unifiedDiff(diff.input, diff.output)
  }
}
