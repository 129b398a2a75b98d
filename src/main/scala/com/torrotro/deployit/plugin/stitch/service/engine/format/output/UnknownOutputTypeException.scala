/*
 * Error for a file type with no output consumer; the message names the type in brackets.
 */
package com.torrotro.deployit.plugin.stitch.service.engine.format.output

import com.torrotro.deployit.engine.spi.exception.DeployitException

class UnknownOutputTypeException(`type`: String) extends DeployitException(s"No output consumer for file type [${`type`}]")
