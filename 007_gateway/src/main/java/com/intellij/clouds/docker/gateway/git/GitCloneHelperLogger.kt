package com.intellij.clouds.docker.gateway.git

import com.intellij.openapi.diagnostic.Logger

/** The log of the clones through helper containers. */
object GitCloneHelper {
  /**
   * One logger, named after GitCloneHelper, shared by every caller.
   */
  val logger = Logger.getInstance(GitCloneHelper::class.java)
}
