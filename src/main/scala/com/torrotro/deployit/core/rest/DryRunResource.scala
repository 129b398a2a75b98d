/*
 * REST contract under /stitch/dry-run that takes XML or JSON. It validates rule YAML texts,
 * dry-runs a deployment into a preview, narrows that to one processor's diff, and renders a diff
 * from an invocation output.
 */
package com.torrotro.deployit.core.rest

import java.util

import com.torrotro.deployit.core.rest.view.{InvocationDiffView, InvocationOutput, PreviewResult}
import com.torrotro.deployit.engine.api.dto.DryRunDeploymentDto
import jakarta.ws.rs._
import jakarta.ws.rs.core.MediaType._
import org.springframework.web.bind.annotation

@Path("/stitch/dry-run")
@Consumes(Array(APPLICATION_XML, APPLICATION_JSON))
@Produces(Array(APPLICATION_XML, APPLICATION_JSON))
trait DryRunResource extends StitchResource {
  @POST
  @Path("validate")
  def validateRules(stitchRulesYaml: util.List[String]): util.List[String]

  @POST
  def dryRun(deployment: DryRunDeploymentDto): PreviewResult

  /**
   * Overloads the dryRun without a path: here the path picks one deployed, invocation index and
   * processor, while the body still holds the whole deployment.
   */
  @POST
  @Path("{deployedName}/invocation/{invocationIndex}/processor/{processorId}")
  def dryRun(@PathParam("deployedName") deployedName: String,
             @PathParam("invocationIndex") invocationIndex: Int,
             @PathParam("processorId") processorId: java.util.UUID,
            deployment: DryRunDeploymentDto): InvocationDiffView

  @POST
  @Path("diff")
  def diff(@annotation.RequestBody diff: InvocationOutput): String
}
