package com.intellij.docker.image

import com.intellij.docker.agent.image.search.DockerSearch

/**
 * The local images whose repository starts with [prefix], one lookup element each; untagged repositories ("<none>")
 * are left out.
 */
internal suspend fun searchLocalImages(prefix: String): List<DockerSearch.LookupElement> =
  loadLocalImages()
    .filter { it.Repository != "<none>" && it.Repository.startsWith(prefix) }
    .map { DockerSearch.LookupElement(it.Repository, it.Tag.takeIf { tag -> tag != "<none>" }) }
