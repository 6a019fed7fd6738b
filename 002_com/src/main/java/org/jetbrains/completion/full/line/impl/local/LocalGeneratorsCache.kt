// Stand-in for the full-line core's cache of loaded local models. A model is on this machine once downloaded (in this
// run, or listed in the system property full.line.local.models); a request for a missing one starts its download, which
// waits for the user's consent, and gets nothing this time.
package org.jetbrains.completion.full.line.impl.local

import com.intellij.codeInsight.inline.completion.logs.InlineCompletionLogsContainer
import java.util.concurrent.ConcurrentHashMap
import org.jetbrains.completion.full.line.LocalModelDescriptor
import org.jetbrains.completion.full.line.impl.local.files.LocalModelsDownloadConsentManager
import org.jetbrains.completion.full.line.local.suggest.collector.FullLineGenerationFacade
import org.jetbrains.completion.full.line.local.suggest.collector.FullLineLocalCompletionGenerator

class LocalGeneratorsCache private constructor() {
  private val loaded = ConcurrentHashMap<String, FullLineGenerationFacade<FullLineLocalCompletionGenerator>>()

  /**
   * The property is a comma-separated list of language ids, matched without regard to case.
   */
  private fun isOnDisk(languageId: String): Boolean =
    System.getProperty("full.line.local.models").orEmpty().split(',').any { it.equals(languageId, ignoreCase = true) }

  fun getGeneratorOrLoadAsync(descriptor: LocalModelDescriptor, logsContainer: InlineCompletionLogsContainer?): FullLineGenerationFacade<FullLineLocalCompletionGenerator>? {
    val id = descriptor.language.id
    // A generator already loaded is returned without reading the property or asking for consent.
    loaded[id]?.let { return it }
    // computeIfAbsent keeps one facade per language id even when calls race.
    if (isOnDisk(id)) return loaded.computeIfAbsent(id) { FullLineGenerationFacade(FullLineLocalCompletionGenerator()) }
    // Whatever the consent does, this call returns null. Once the block has run, a later call
    // finds the generator in the map.
    LocalModelsDownloadConsentManager.getInstance().withRequestingConsent(descriptor.language) {
      loaded.computeIfAbsent(id) { FullLineGenerationFacade(FullLineLocalCompletionGenerator()) }
    }
    return null
  }

  companion object {
    /**
     * One cache for the whole application, built when the class loads.
     */
    private val instance = LocalGeneratorsCache()

    fun getInstance(): LocalGeneratorsCache = instance
  }
}
