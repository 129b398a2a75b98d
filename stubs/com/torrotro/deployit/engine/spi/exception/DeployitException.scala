// Stand-in for the host server's API: only the members that stitch calls.
package com.torrotro.deployit.engine.spi.exception

class DeployitException(msg: String) extends RuntimeException(msg)
