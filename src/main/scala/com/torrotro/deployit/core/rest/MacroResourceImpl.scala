/*
 * Lists macros, returns one macro's snippet and lists the file-carrying parameters of its
 * processors. Each read runs inside inTransaction, so views are built while the persistence
 * context is open.
 */
package com.torrotro.deployit.core.rest

import java.util.UUID

import com.torrotro.deployit.core.rest.view.{ExternalFilesView, MacroListItemView, MacroWithContentView}
import com.torrotro.deployit.engine.api.dto.{Ordering, Paging}
import com.torrotro.deployit.plugin.stitch.dao.jpa.{MacroProcessorRepository, MacroRepository}
import org.springframework.transaction.PlatformTransactionManager

class MacroResourceImpl(macros: MacroRepository, macroProcessors: MacroProcessorRepository, val transactionManager: PlatformTransactionManager)
  extends StitchResource with MacroResource with RestSupport {

  override def list(namespaceId: UUID, namePattern: String, order: Ordering, paging: Paging): List[MacroListItemView] = {
    checkPermissions()
    val view = inTransaction {
      // With branch null and source 0, the search returns main-branch macros from every source. A
      // null name pattern becomes "", which matches every name.
      pageableView(macros.search(null, 0, namespaceId, Option(namePattern).getOrElse(""), pageable(order, paging))) { m =>
        MacroListItemView(m.id, m.name, m.namespace.name, m.description, m.branchName)
      }
    }
    // Pagination headers are set after the transaction closes, and only the items go into the
    // body.
    addPaginationHeaders(view, response)
    view.items
  }

  override def getMacro(id: UUID): MacroWithContentView = {
    checkPermissions()
    inTransaction {
      // An unknown id throws NotFoundException, so the client gets a 404 before any snippet is
      // read.
      val stitchMacro = found(macros.findById(id))
      val (fileName, content) = snippetOf(stitchMacro)
      MacroWithContentView(stitchMacro.id, stitchMacro.name, stitchMacro.namespace.name, stitchMacro.description, fileName, content)
    }
  }

  override def getMacroExternalFiles(id: UUID): List[ExternalFilesView] = {
    checkPermissions()
    // The processors come back in ascending order of their order field, and externalFiles keeps
    // that order.
    inTransaction(externalFiles(macroProcessors.findByMacroOrderByOrderAsc(found(macros.findById(id)))))
  }
}
