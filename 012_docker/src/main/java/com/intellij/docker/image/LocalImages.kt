package com.intellij.docker.image

import com.intellij.docker.agent.util.mapJsonTo
import com.intellij.docker.cli.DockerCliExecutor

/**
 * Runs the local docker CLI and maps every output line to an Image, so an empty listing yields an
 * empty list.
 */
internal suspend fun loadLocalImages(): List<Image> {
  val executor = DockerCliExecutor.createLocal()

  val command = arrayOf("image", "ls", "--format={{json .}}")

  // Each output line is a JSON object describing one image
  return executor.run(command) { stdOut ->
    stdOut.map { it.mapJsonTo<Image>() }
  }
}
