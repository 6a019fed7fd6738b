// Stand-in for the host platform's "What's New" content provider: a product extension names the source of its content.
package com.intellij.platform.whatsNew

abstract class WhatsNewInVisionContentProvider {
  /** The resource the content is kept in, the same for every product; each product ships its own. */
  open val resourceName: String get() = "whatsNew/vision.json"

  abstract val resource: ContentSource
}
