/*
 * Rule response rows: list items, a rule's own snippet with its file name, and the full content of
 * a source file on a branch.
 */
package com.torrotro.deployit.core.rest.view

import java.util.UUID

case class RuleListItemView(id: UUID, name: String, namespace: String, description: Option[String], branchName: String)

case class RuleWithContentView(id: UUID, name: String, namespace: String, description: Option[String], fileName: String, content: String)

case class RuleWithSourceContentView(sourceId: String, branchName: String, fileName: String, sourceContent: String)
