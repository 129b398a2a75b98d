/*
 * JSON REST contract under /stitch/change-set for listing a source's branches, publishing a branch
 * and deleting a change set, each keyed by source id.
 */
package com.torrotro.deployit.core.rest

import com.torrotro.deployit.core.rest.view.PublishView
import jakarta.ws.rs._
import jakarta.ws.rs.core.MediaType.APPLICATION_JSON

@Path("/stitch/change-set")
@Consumes(Array(APPLICATION_JSON))
@Produces(Array(APPLICATION_JSON))
trait ChangeSetResource extends StitchResource {
  @GET
  @Path("branches/source/{sourceId:.+}")
  def listBranches(@PathParam("sourceId") sourceId: String,
                   @QueryParam("namePattern") namePattern: String): List[String]

  /**
   * The greedy .+ lets the source id contain slashes, so only the final path segment becomes
   * branchName.
   */
  @POST
  @Path("publish/{id:.+}/{branchName}")
  def publish(@PathParam("id") sourceId: String,
              @PathParam("branchName") branchName: String): PublishView

  @DELETE
  @Path("/{id:.+}/{branchName}")
  def deleteChangeSet(@PathParam("id") sourceId: String, @PathParam("branchName") branchName: String)
}
