/*
 * Preview responses: for each deployed item its input, output and rule invocations with their
 * processors. For one processor of one invocation, the response holds the input, the output and
 * their diff.
 */
package com.torrotro.deployit.core.rest.view

import java.util.UUID

case class PreviewResult(deployeds: List[DeployedPreview]) extends BasePreview

case class DeployedPreview(deployedName: String, input: String, output: String, invocations: List[InvocationView])

case class InvocationView(index: Int, rule: String, processors: List[ProcessorView])

case class ProcessorView(id: UUID, `type`: String, description: String)

case class InvocationDiffView(deployedName: String, invocationIndex: Int, processorId: UUID, input: String, output: String, diff: String) extends BasePreview
