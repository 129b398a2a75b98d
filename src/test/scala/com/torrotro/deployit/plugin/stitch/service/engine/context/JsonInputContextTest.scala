/*
 * Reads a fixed JSON document through JsonPath expressions. A single value or a list comes back, a
 * missing path gives null, and a wildcard matching more than one value also gives null for a
 * single-value read.
 */
package com.torrotro.deployit.plugin.stitch.service.engine.context

import com.fasterxml.jackson.databind.ObjectMapper
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class JsonInputContextTest {
  private val context = new JsonInputContext(new ObjectMapper().readTree(
    """{"metadata": {"name": "web"}, "spec": {"replicas": 3, "ports": [80, 443]}}"""))

  @Test
  def readsValuesAndListsByPath(): Unit = {
    assertEquals("web", context.getStringValue("$.metadata.name"))
    assertEquals(3, context.getIntegerValue("$.spec.replicas"))
    assertEquals(java.util.List.of(80, 443), context.getIntegerList("$.spec.ports[*]"))
    // The path exists with a value because ports holds the array [80, 443].
    assertTrue(context.pathExistsWithValue("$.spec.ports"))
  }

  @Test
  def givesNullForMissingPathAndForWildcardMatchingTwo(): Unit = {
    assertNull(context.getStringValue("$.metadata.missing"))
    // ports[*] matches 80 and 443, so no single integer is given.
    assertNull(context.getIntegerValue("$.spec.ports[*]"))
    assertFalse(context.pathExistsWithValue("$.metadata.missing"))
  }
}
