/*
 * REST contract under /stitch/preview that takes XML or JSON. It previews a deployment, returns
 * the diff of one processor within one invocation of a deployed, and reports through evaluate
 * whether a deployment has a stitch preview.
 */
package com.torrotro.deployit.core.rest

import java.util.UUID

import com.torrotro.deployit.core.rest.view.{InvocationDiffView, PreviewResult, StitchEvaluationView}
import com.torrotro.deployit.engine.api.dto.Deployment
import jakarta.ws.rs._
import jakarta.ws.rs.core.MediaType._

@Path("/stitch/preview")
@Consumes(Array(APPLICATION_XML, APPLICATION_JSON))
@Produces(Array(APPLICATION_XML, APPLICATION_JSON))
trait PreviewResource extends StitchResource {
  @POST
  def preview(deployment: Deployment): PreviewResult

  /**
   * Takes the same body as the preview above; the three path parameters only select which
   * processor diff to return.
   */
  @POST
  @Path("{deployedName}/invocation/{invocationIndex}/processor/{processorId}")
  def preview(@PathParam("deployedName") deployedName: String,
              @PathParam("invocationIndex") invocationIndex: Int,
              @PathParam("processorId") processorId: UUID,
              deployment: Deployment): InvocationDiffView

  @POST
  @Path("evaluate")
  def hasStitchPreview(deployment: Deployment): StitchEvaluationView
}
