package com.torrotro.deployit.plugin.stitch.model.ci

import com.torrotro.deployit.plugin.api.validation.{ValidationContext, Validator}

/**
 * Accepts http(s)://, ssh://, git:// and file:// urls and the scp-like user@host:path form; an empty
 * value is left to other checks.
 */
class GitUrlValidator extends Validator[String] {
  override def validate(value: String, context: ValidationContext): Unit =
    if (value != null && value.nonEmpty && !GitUrlValidator.Pattern.matches(value))
      context.error(s"[$value] is not a valid git url")
}

object GitUrlValidator {
  val Pattern: scala.util.matching.Regex = """(?:(?:https?|ssh|git|file)://\S+|[\w.-]+@[\w.-]+:\S+)""".r
}
