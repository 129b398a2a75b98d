/*
 * True only for non-null text holding a non-whitespace character.
 */
package com.torrotro.deployit.plugin.stitch.service.engine.util

object StringUtil {
  def isNotNil(value: String): Boolean = value != null && !value.isBlank
}
