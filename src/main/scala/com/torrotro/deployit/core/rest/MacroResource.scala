/*
 * JSON REST contract under /stitch/macros for paged, ordered listing of macros filtered by
 * namespace and name pattern. It also fetches one macro with its content and lists the external
 * files its processors' parameters use.
 */
package com.torrotro.deployit.core.rest

import java.util.UUID

import com.torrotro.deployit.core.rest.view.{ExternalFilesView, MacroListItemView, MacroWithContentView}
import com.torrotro.deployit.engine.api.dto.{Ordering, Paging}
import jakarta.ws.rs._
import jakarta.ws.rs.core.MediaType._

@Path("/stitch/macros")
@Consumes(Array(APPLICATION_JSON))
@Produces(Array(APPLICATION_JSON))
trait MacroResource extends StitchResource {
  @GET
  def list(@QueryParam("namespaceId") namespaceId: UUID,
           @QueryParam("namePattern") namePattern: String,
           @QueryParam("order") order: Ordering,
           @BeanParam paging: Paging): List[MacroListItemView]

  @GET
  @Path("{id:.+}")
  def getMacro(@PathParam("id") id: UUID): MacroWithContentView

  /**
   * Its literal suffix makes this template win over the bare {id:.+} one for paths ending in
   * processors/parameters/files.
   */
  @GET
  @Path("{id:.+}/processors/parameters/files")
  def getMacroExternalFiles(@PathParam("id") id: UUID): List[ExternalFilesView]
}
