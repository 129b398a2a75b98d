/*
 * JSON REST contract under /stitch/rules for listing rules globally or per source branch, and for
 * fetching a rule with its content or its processors' external files. It also saves a rule file
 * and validates new or updated rule files.
 */
package com.torrotro.deployit.core.rest

import java.util.UUID

import com.torrotro.deployit.core.rest.dto.{NewRulesFileDTO, UpdateRulesFileDTO}
import com.torrotro.deployit.core.rest.view.{ExternalFilesView, RuleListItemView, RuleWithContentView, RuleWithSourceContentView}
import com.torrotro.deployit.engine.api.dto.{Ordering, Paging, SaveFileDto}
import jakarta.ws.rs._
import jakarta.ws.rs.core.MediaType._
import org.springframework.web.bind.annotation.RequestBody

@Path("/stitch/rules")
@Consumes(Array(APPLICATION_JSON))
@Produces(Array(APPLICATION_JSON))
trait RuleResource extends StitchResource {
  @GET
  def list(@QueryParam("namespaceId") namespaceId: UUID,
           @QueryParam("namePattern") namePattern: String,
           @QueryParam("order") order: Ordering,
           @BeanParam paging: Paging): List[RuleListItemView]

  /**
   * This template has more literal text than the single {id:.+} one, so a path with a slash after
   * rules/ lands here and its last segment becomes branchName. getRule is reached only by ids
   * without a slash.
   */
  @GET
  @Path("{id:.+}/{branchName}")
  def list(@QueryParam("namespaceId") namespaceId: UUID,
           @QueryParam("namePattern") namePattern: String,
           @PathParam("id") sourceId: String,
           @PathParam("branchName") branchName: String): List[RuleListItemView]

  @GET
  @Path("{id:.+}")
  def getRule(@PathParam("id") id: UUID): RuleWithContentView

  @GET
  @Path("{id:.+}/processors/parameters/files")
  def getRuleExternalFiles(@PathParam("id") id: UUID): List[ExternalFilesView]

  /**
   * Declared without a result type, so Scala gives it Unit and the response carries no body.
   */
  @POST
  def createOrUpdate(saveFileDto: SaveFileDto)

  @POST
  @Path("file/validate/create")
  def validateNewRulesFile(@RequestBody newRulesFileDTO: NewRulesFileDTO): Unit

  @POST
  @Path("file/validate/update")
  def validateUpdateRulesFileAndReturnContent(@RequestBody updateRulesFileDTO: UpdateRulesFileDTO): RuleWithSourceContentView
}
