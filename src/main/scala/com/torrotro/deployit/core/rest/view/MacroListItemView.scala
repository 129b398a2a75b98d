/*
 * Macro response rows: list items carry the branch, and the full view carries the snippet's file
 * name and content.
 */
package com.torrotro.deployit.core.rest.view

import java.util.UUID

case class MacroListItemView(id: UUID, name: String, namespace: String, description: Option[String], branchName: String)

case class MacroWithContentView(id: UUID, name: String, namespace: String, description: Option[String], fileName: String, content: String)
