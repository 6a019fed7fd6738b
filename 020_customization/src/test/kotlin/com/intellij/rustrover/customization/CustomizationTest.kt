/*
 * Checks two extensions registered by the product's customization, each looked up by its extension
 * point name and required to be the only one. The first compares the resource URLs: the product
 * page, a project id, no what's-new page, and a feedback form address. The second checks that the
 * what's-new content is a resource loaded through the provider's own class loader, with the
 * expected text.
 */
package com.intellij.rustrover.customization

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.platform.ide.customization.ExternalProductResourceUrls
import com.intellij.platform.ide.impl.customization.BaseJetBrainsExternalProductResourceUrls
import com.intellij.platform.whatsNew.ResourceContentSource
import com.intellij.platform.whatsNew.WhatsNewInVisionContentProvider
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class CustomizationTest {
  @Test
  fun `resource urls come through the registered extension`() {
    val urls = ExtensionPointName<ExternalProductResourceUrls>("com.intellij.externalProductResourceUrls").extensionList.single()
    assertEquals("https://www.vendor.example/rust/", urls.productPageUrl?.toExternalForm())
    assertEquals("RUST", (urls as BaseJetBrainsExternalProductResourceUrls).youtrackProjectId)
    assertNull(urls.whatIsNewPageUrl)
    // The three descriptions, including an empty one and one with URL-reserved characters,
    // collapse into a single distinct form address, so the description does not change it.
    val forms = listOf("crash on start", "", "a&b=c?").map { urls.feedbackReporter!!.feedbackFormUrl(it).toExternalForm() }
    assertEquals(listOf("https://www.vendor.example/feedback/rust"), forms.distinct())
  }

  @Test
  fun `whats new content is read from the part's own resource`() {
    val provider = ExtensionPointName<WhatsNewInVisionContentProvider>("com.intellij.whatsNewInVisionContentProvider").extensionList.single()
    val source = provider.resource as ResourceContentSource
    assertSame(RustRoverWhatsNewInVisionContentProvider::class.java.classLoader, source.classLoader)
    assertEquals(provider.resourceName, source.resourceName)
    assertEquals("{\"pages\": [\"sample page\"]}", source.openStream()!!.reader().readText().trim())
  }
}
