/*
 * Declares a Spring configuration whose only job is component scanning. Beans are picked up from
 * the stitch plugin's configuration, dao and service packages and from the plugin JSON service
 * package. Classes matched by the regex exclude filter are not registered through this scan.
 */
package com.torrotro.deployit.core.config

import org.springframework.context.annotation.ComponentScan.Filter
import org.springframework.context.annotation.FilterType.REGEX
import org.springframework.context.annotation.{ComponentScan, Configuration}

@Configuration
@ComponentScan(
  basePackages = Array(
    "com.torrotro.deployit.plugin.stitch.configuration",
    "com.torrotro.deployit.plugin.stitch.dao",
    "com.torrotro.deployit.plugin.stitch.service",
    "com.torrotro.deployit.plugin.service.json",
  ),
  excludeFilters = Array(
    new Filter(`type` = REGEX, pattern = Array(
      "com.torrotro.deployit.plugin.stitch.service.engine.index.scheduler.*",
      "com.torrotro.deployit.plugin.stitch.service.DefaultRuleGitOpsService",
      "com.torrotro.deployit.plugin.stitch.service.ChangeSetServiceImpl",
      "com.torrotro.deployit.plugin.stitch.service.DefaultGitService",
      "com.torrotro.deployit.plugin.stitch.service.PreviewServiceImpl",
      "com.torrotro.deployit.plugin.stitch.service.DryRunServiceImpl",
      "com.torrotro.deployit.plugin.stitch.service.StitchTaskSpecificationService",
      "com.torrotro.deployit.plugin.stitch.service.RuleFileValidationServiceImpl"
    ))
  )
)
class StitchConfig
