/*
 * Reports a validation error when the value does not compile as a java.util.regex pattern; a valid
 * pattern reports nothing.
 */
package com.torrotro.deployit.plugin.stitch.model.ci

import java.util.regex.{Pattern, PatternSyntaxException}

import com.torrotro.deployit.plugin.api.validation.{ValidationContext, Validator}

class RegexValidator extends Validator[String] {
  override def validate(value: String, context: ValidationContext): Unit =
    try Pattern.compile(value) catch {
      case e: PatternSyntaxException => context.error(s"[$value] is not a valid regular expression: ${e.getDescription}")
    }
}
