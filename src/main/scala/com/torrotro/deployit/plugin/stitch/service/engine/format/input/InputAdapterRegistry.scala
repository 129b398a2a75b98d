/*
 * Declares the lookup of the InputAdapter for a given input type.
 */
package com.torrotro.deployit.plugin.stitch.service.engine.format.input

import com.torrotro.deployit.plugin.stitch.service.engine.format.input.adapter.InputAdapter

trait InputAdapterRegistry {
  def adapterFor(`type`: String): InputAdapter
}
