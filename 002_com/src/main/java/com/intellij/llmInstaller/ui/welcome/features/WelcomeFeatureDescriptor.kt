/*
 * Describes each feature of the welcome guide as a singleton whose key selects its bundle messages
 * and whose icon comes from the installer's icon set. Title and description are looked up anew on
 * every read, so a missing message fails at that read, not when the object is created.
 */
package com.intellij.llmInstaller.ui.welcome.features

import com.intellij.llmInstaller.LLMIcons
import com.intellij.llmInstaller.LLMInstallerBundle
import javax.swing.Icon

/** One AI feature the welcome screen presents: its title, icon and description. */
sealed class WelcomeFeatureDescriptor(private val key: String, private val icon: Icon) {
  /**
   * For the key code.generation, the message key is welcome.feature.code.generation.title.
   */
  val title: String get() = LLMInstallerBundle.message("welcome.feature.$key.title")
  val description: String get() = LLMInstallerBundle.message("welcome.feature.$key.description")

  fun getIcon(): Icon = icon
}

/**
 * Several features share an icon; only the key tells them apart.
 */
object CodeGenerationDescriptor : WelcomeFeatureDescriptor("code.generation", LLMIcons.Login.FeatureCodeBlock)
object WriteDocumentationDescriptor : WelcomeFeatureDescriptor("write.documentation", LLMIcons.Login.FeatureDocs)
object GenerateCommitMessagesDescriptor : WelcomeFeatureDescriptor("commit.messages", LLMIcons.Login.FeatureDocs)
object AskAboutCodeDescriptor : WelcomeFeatureDescriptor("ask.about.code", LLMIcons.Login.FeatureComment)
object ExplainRuntimeErrorDescriptor : WelcomeFeatureDescriptor("explain.error", LLMIcons.Login.FeatureAnswer)
object SqlGenerateByNLRequestDescriptor : WelcomeFeatureDescriptor("sql.generate", LLMIcons.Login.FeatureCodeBlock)
object SqlAttachSchemaDescriptor : WelcomeFeatureDescriptor("sql.attach.schema", LLMIcons.Login.FeatureContext)
object SqlAskInsightsDescriptor : WelcomeFeatureDescriptor("sql.insights", LLMIcons.Login.FeatureComment)
object SqlCorrectSyntaxDescriptor : WelcomeFeatureDescriptor("sql.correct.syntax", LLMIcons.Login.FeatureAnswer)
