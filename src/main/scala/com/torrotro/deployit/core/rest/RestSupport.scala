/*
 * Helpers that the resource implementations mix in: running code in a transaction, reaching the
 * current RESTEasy response, turning ordering and paging into a Spring Pageable, and mapping
 * entities to views.
 */
package com.torrotro.deployit.core.rest

import com.torrotro.deployit.core.rest.view.{ExternalFilesView, PageableView}
import com.torrotro.deployit.plugin.stitch.model.{Processor, Specification}
import jakarta.ws.rs.NotFoundException
import com.torrotro.deployit.engine.api.dto.{Ordering, Paging}
import org.jboss.resteasy.core.ResteasyContext
import org.jboss.resteasy.spi.HttpResponse
import org.springframework.data.domain.{Page, PageRequest, Pageable, Sort}
import org.springframework.transaction.PlatformTransactionManager
import org.springframework.transaction.support.TransactionTemplate

import scala.jdk.CollectionConverters._

/**
 * What the resource implementations share: a transaction on mainTransactionManager, the current response, and paging.
 */
trait RestSupport {
  /**
   * Each implementation supplies this as a constructor val that Spring injects.
   */
  protected def transactionManager: PlatformTransactionManager

  /**
   * The by-name body runs inside TransactionTemplate.execute, which commits when the body returns
   * and rolls back when it throws a runtime exception.
   */
  protected def inTransaction[T](body: => T): T = new TransactionTemplate(transactionManager).execute(_ => body)

  /**
   * Reads the response bound to the current request thread, so it is only meaningful while a
   * request is being handled.
   */
  protected def response: HttpResponse = ResteasyContext.getContextData(classOf[HttpResponse])

  /** Paging is 1-based; without resultsPerPage the result is unpaged. */
  protected def pageable(order: Ordering, paging: Paging): Pageable = {
    // Example: field "name" with ascending false, page 2 and resultsPerPage 20 give
    // PageRequest.of(1, 20, name DESC). A null page means the first page, and a page of 0 or less
    // gives a negative index, which PageRequest.of rejects.
    val sort = Option(order).map(o => Sort.by(if (o.ascending) Sort.Direction.ASC else Sort.Direction.DESC, o.field)).getOrElse(Sort.unsorted())
    Option(paging).flatMap(p => Option(p.resultsPerPage).map(size => PageRequest.of(Option(p.page).map(_ - 1).getOrElse(0), size, sort)))
      .getOrElse(Pageable.unpaged(sort))
  }

  /** The file name and the definition's own snippet of its file. */
  protected def snippetOf(specification: Specification): (String, String) = {
    // The snippet runs from snippetStart inclusive to snippetEnd exclusive of the stored file
    // content. Bounds outside that content make substring throw.
    val snippet = specification.contentSnippet
    (snippet.content.fileName, snippet.content.fileContent.substring(snippet.snippetStart, snippet.snippetEnd))
  }

  /** The processor parameters that carry file content. */
  protected def externalFiles(processors: java.util.List[_ <: Processor]): List[ExternalFilesView] =
    // Processors keep their list order. Parameters whose fileContent is None produce no view, and
    // each defined one produces exactly one.
    processors.asScala.toList.flatMap(processor => processor.getParameters().asScala.flatMap(parameter =>
      parameter.fileContent.map(ExternalFilesView(processor.id, parameter.name, parameter.value, _))))

  /**
   * An empty Optional becomes a JAX-RS NotFoundException, which gives a 404.
   */
  protected def found[T](value: java.util.Optional[T]): T = value.orElseThrow(() => new NotFoundException())

  protected def pageableView[E, V](page: Page[E])(toView: E => V): PageableView[V] =
    // For an unpaged page, the total equals the number of items and hasNext is false.
    PageableView(page.getContent.asScala.map(toView).toList, page.getTotalElements, page.hasNext)
}
