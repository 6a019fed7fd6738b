// Stand-in for the container plugin's runtime: an object of the daemon shown in the service view.
package com.intellij.docker.runtimes

abstract class DockerRuntime(val name: String) {
  /** Removes the object from its daemon. */
  open suspend fun delete(): Unit = throw UnsupportedOperationException("$name can't be deleted")
}
