// Stand-in for the container plugin's image search: one found image.
package com.intellij.docker.agent.image.search

interface DockerSearch {
  data class LookupElement(val name: String, val tag: String?)
}
