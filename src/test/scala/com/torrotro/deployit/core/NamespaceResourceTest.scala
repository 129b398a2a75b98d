/*
 * Checks the namespace listing: pattern EM finds demo, the paging headers report one in total and
 * no next page, and an unmatched pattern gives an empty array.
 */
package com.torrotro.deployit.core

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class NamespaceResourceTest {
  @Test
  def listsNamespacesOfTheSyncedSourceWithPagingHeaders(): Unit = {
    val response = StitchTestServer.call("GET", "/stitch/namespaces?namePattern=EM&page=1&resultsPerPage=1&order=name:asc")
    assertEquals(200, response.statusCode)
    assertTrue(response.body.matches("""\[\{"id":"[-0-9a-f]{36}","name":"demo"}]"""), response.body)
    assertEquals("1", response.headers.firstValue("X-Total-Count").get)
    assertEquals("false", response.headers.firstValue("X-Has-Next-Page").get)
    assertEquals("[]", StitchTestServer.call("GET", "/stitch/namespaces?namePattern=nothing").body)
  }
}
