/*
 * Looks up every registered extension of two extension points by name and prints what each one
 * provides. For each resource-URL extension it prints the product pages, an issue-tracker id and
 * one feedback form URL per sample description. For each What's New provider it prints the
 * packaged content, or a marker when nothing is packaged.
 */
package examples

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.platform.ide.customization.ExternalProductResourceUrls
import com.intellij.platform.ide.impl.customization.BaseJetBrainsExternalProductResourceUrls
import com.intellij.platform.whatsNew.WhatsNewInVisionContentProvider

/** 020_customization: the host asks the product's resource-URL and What's-New extensions (no address is opened). */
object Part020 {
  @JvmStatic
  fun main(args: Array<String>) {
    // The returned application is not used; the call only comes before any extension list is read.
    ApplicationManager.getApplication()
    for (urls in ExtensionPointName<ExternalProductResourceUrls>("com.intellij.externalProductResourceUrls").extensionList) {
      println("product page: ${urls.productPageUrl}")
      println("what's new page: ${urls.whatIsNewPageUrl}")
      println("issue tracker project: ${(urls as BaseJetBrainsExternalProductResourceUrls).youtrackProjectId}")
      // the last description would need escaping in an address; the form ignores descriptions
      for (description in listOf("Crash on opening Cargo.toml", "Slow completion", "50% & more? <b>")) {
        // When feedbackReporter is null, the whole expression prints null and the form is never
        // asked for.
        println("feedback form for '$description': ${urls.feedbackReporter?.feedbackFormUrl(description)}")
      }
    }
    for (provider in ExtensionPointName<WhatsNewInVisionContentProvider>("com.intellij.whatsNewInVisionContentProvider").extensionList) {
      val source = provider.resource
      // When openStream yields null, the elvis prints "not packaged". Otherwise the text is read
      // whole and trimmed, and use closes the stream afterwards.
      println("what's new content: $source -> ${source.openStream()?.use { it.reader().readText().trim() } ?: "not packaged"}")
    }
  }
}
