/*
 * Responses for the commit id of a published branch and for whether a deployment has a stitch
 * preview.
 */
package com.torrotro.deployit.core.rest.view

case class PublishView(sourceId: String, branchName: String, commitId: String)

case class StitchEvaluationView(hasStitchPreview: Boolean)
