// Stand-in for the host server's API: only the members that stitch calls.
package com.torrotro.deployit.core.rest.api.support

import org.jboss.resteasy.spi.HttpResponse

object PaginationSupport {
  def addTotalCountHeader(totalCount: Long, response: HttpResponse): Unit =
    response.getOutputHeaders.putSingle("X-Total-Count", totalCount.toString)

  def addHasNextPageHeader(hasNext: Boolean, response: HttpResponse): Unit =
    response.getOutputHeaders.putSingle("X-Has-Next-Page", hasNext.toString)
}
