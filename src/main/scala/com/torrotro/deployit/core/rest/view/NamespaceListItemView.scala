/*
 * A namespace's id and name, used as one row of the namespace list.
 */
package com.torrotro.deployit.core.rest.view

import java.util.UUID

case class NamespaceListItemView(id: UUID, name: String)
