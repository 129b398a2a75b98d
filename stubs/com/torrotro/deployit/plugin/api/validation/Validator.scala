// Stand-in for the host server's API: only the members that stitch calls.
package com.torrotro.deployit.plugin.api.validation

trait Validator[T] {
  def validate(value: T, context: ValidationContext): Unit
}

/** Collects the errors that validators report. */
class ValidationContext {
  var errors: List[String] = Nil

  def error(msg: String): Unit = errors :+= msg
}
