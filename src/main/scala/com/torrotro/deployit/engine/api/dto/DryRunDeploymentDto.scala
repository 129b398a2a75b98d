/*
 * Request body for a dry run, carrying the deployment plus either rule YAML texts or a change set.
 * The auxiliary constructors fill the unused one with an empty list or None.
 */
package com.torrotro.deployit.engine.api.dto

import java.util

import com.fasterxml.jackson.annotation.JsonProperty
import jakarta.xml.bind.annotation.XmlElement

import scala.beans.BeanProperty

class DryRunDeploymentDto extends AbstractDto {

  @BeanProperty
  var changeSet: Option[ChangeSetDto] = None

  /**
   * Collections.emptyList is immutable, so callers replace this list rather than adding to it.
   */
  @BeanProperty
  var stitchRulesYaml: util.List[String] = util.Collections.emptyList[String]()

  @JsonProperty(required = true)
  @BeanProperty
  @XmlElement
  var deployment: Deployment = _

  def this(stitchRulesYaml: util.List[String], changeSet: Option[ChangeSetDto], deployment: Deployment) {
    this()
    this.stitchRulesYaml = stitchRulesYaml
    this.deployment = deployment
    this.changeSet = changeSet
  }

  def this(stitchRulesYaml: util.List[String], deployment: Deployment) {
    this(stitchRulesYaml, None, deployment)
  }

  /**
   * Option(changeSet) turns a null change set into None.
   */
  def this(changeSet: ChangeSetDto, deployment: Deployment) {
    this(util.Collections.emptyList[String](), Option(changeSet), deployment)
  }
}
