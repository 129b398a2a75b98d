/*
 * JSON REST contract under /stitch/namespaces that lists namespaces filtered by a name pattern,
 * sorted by the given ordering and cut to the page described by the paging bean parameter.
 */
package com.torrotro.deployit.core.rest

import com.torrotro.deployit.core.rest.view.NamespaceListItemView
import com.torrotro.deployit.engine.api.dto.{Ordering, Paging}
import jakarta.ws.rs._
import jakarta.ws.rs.core.MediaType.APPLICATION_JSON

@Path("/stitch/namespaces")
@Consumes(Array(APPLICATION_JSON))
@Produces(Array(APPLICATION_JSON))
trait NamespaceResource extends StitchResource {
  @GET
  def list(@QueryParam("namePattern") namePattern: String,
           @QueryParam("order") order: Ordering,
           @BeanParam paging: Paging): List[NamespaceListItemView]
}
