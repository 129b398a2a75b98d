package com.torrotro.deployit.core.rest.view

import java.util.UUID

/**
 * A processor parameter that carries file content: path is the parameter's value.
 */
case class ExternalFilesView(processorId: UUID, name: String, path: String, content: String)
