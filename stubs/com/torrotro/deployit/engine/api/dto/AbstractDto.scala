// Stand-in for the host server's API: only the members that stitch calls.
package com.torrotro.deployit.engine.api.dto

import java.util

import com.torrotro.deployit.plugin.api.udm.{Deployed, DeployedApplication}
import jakarta.ws.rs.QueryParam

import scala.annotation.meta.field
import scala.beans.BeanProperty

class AbstractDto

class Deployment extends AbstractDto {
  @BeanProperty var deployedApplication: DeployedApplication = _
  @BeanProperty var previousDeployedApplication: DeployedApplication = _
  @BeanProperty var deployeds: util.List[Deployed[_, _]] = new util.ArrayList[Deployed[_, _]]()
  @BeanProperty var previousDeployeds: util.List[Deployed[_, _]] = new util.ArrayList[Deployed[_, _]]()
}

/** A sort order given as query text field:asc or field:desc. */
case class Ordering(field: String, ascending: Boolean)

object Ordering {
  def valueOf(text: String): Ordering = text.split(":") match {
    case Array(field) => Ordering(field, ascending = true)
    case Array(field, direction) => Ordering(field, !direction.equalsIgnoreCase("desc"))
  }
}

/** 1-based page of resultsPerPage items; both absent means unpaged. */
class Paging {
  @(QueryParam @field)("page") @BeanProperty var page: Integer = _
  @(QueryParam @field)("resultsPerPage") @BeanProperty var resultsPerPage: Integer = _
}
