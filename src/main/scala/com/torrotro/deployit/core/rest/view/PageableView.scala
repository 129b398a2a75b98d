/*
 * One page of items, the total across all pages, and whether more pages follow.
 */
package com.torrotro.deployit.core.rest.view

case class PageableView[T](items: List[T], totalCount: Long, hasNext: Boolean)
