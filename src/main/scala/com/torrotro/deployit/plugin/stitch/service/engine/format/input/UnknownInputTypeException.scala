/*
 * Error for a file type with no input adapter; the message names the type in brackets.
 */
package com.torrotro.deployit.plugin.stitch.service.engine.format.input

import com.torrotro.deployit.engine.spi.exception.DeployitException

class UnknownInputTypeException(`type`: String) extends DeployitException(s"No input adapter for file type [${`type`}]")
