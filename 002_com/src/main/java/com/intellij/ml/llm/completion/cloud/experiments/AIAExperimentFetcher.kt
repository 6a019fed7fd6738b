package com.intellij.ml.llm.completion.cloud.experiments

import com.intellij.ide.util.PropertiesComponent
import com.intellij.lang.Language
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.serviceOrNull
import kotlin.random.Random

/**
 * Puts the user into the experiment groups the connectors declare: each user has a fixed bucket in [0, 1); a user
 * whose bucket is below an enabled release's fraction is in the group the bucket falls into.
 */
@Service
class AIAExperimentFetcher {
  private val bucket: Double by lazy {
    val properties = PropertiesComponent.getInstance()
    // Kept in the application's properties, so a user keeps the bucket across restarts; a stored
    // value that does not parse is replaced.
    properties.getValue(BUCKET_KEY)?.toDoubleOrNull() ?: Random.nextDouble().also { properties.setValue(BUCKET_KEY, it.toString()) }
  }

  fun getExperiment(language: Language): AIExperiment? {
    // Declarations and extensions are paired by position. The first experiment in declaration
    // order that is enabled, has groups and takes the bucket wins.
    val data = AIExperimentConnector.EP_NAME.point.attributeList.zip(AIExperimentConnector.EP_NAME.extensionList)
      .filter { (declaration, _) -> declaration.first["language"] == language.id }
      .flatMap { (_, connector) -> connector.connect(language.id) }
      .firstOrNull { it.enabled && it.groups.isNotEmpty() && bucket < it.userFraction } ?: return null
    // Bucket 0.15, fraction 0.2 and 3 groups give 0.15 / 0.2 × 3 = 2.25, so group 2. The cap keeps
    // a rounding at the top inside the list.
    val group = data.groups[(bucket / data.userFraction * data.groups.size).toInt().coerceAtMost(data.groups.lastIndex)]
    return group.also { it.targetLanguageId = language.id }
  }

  fun getExperimentNumber(language: Language): Int? = getExperiment(language)?.id

  companion object {
    private const val BUCKET_KEY = "cloud.completion.experiment.bucket"

    fun getInstance(): AIAExperimentFetcher? = serviceOrNull()
  }
}
