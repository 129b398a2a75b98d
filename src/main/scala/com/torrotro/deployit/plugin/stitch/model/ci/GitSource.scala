package com.torrotro.deployit.plugin.stitch.model.ci

import com.torrotro.deployit.plugin.api.udm.BaseConfigurationItem
import com.torrotro.deployit.plugin.stitch.model.ci.validation.{GitUrl, RegexString}

/**
 * The git source that rules live in; files whose path matches fileNamePattern are indexed.
 */
class GitSource extends BaseConfigurationItem {
  @GitUrl
  var url: String = _

  @RegexString
  var fileNamePattern: String = """.*\.ya?ml"""
}
