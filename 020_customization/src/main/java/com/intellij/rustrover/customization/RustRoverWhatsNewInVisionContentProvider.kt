/*
 * Serves What's New content by wrapping a named class-path resource in a ResourceContentSource
 * that is rebuilt on each read.
 */
package com.intellij.rustrover.customization

import com.intellij.platform.whatsNew.ContentSource
import com.intellij.platform.whatsNew.ResourceContentSource
import com.intellij.platform.whatsNew.WhatsNewInVisionContentProvider

class RustRoverWhatsNewInVisionContentProvider : WhatsNewInVisionContentProvider() {
    override val resource: ContentSource
        get() {
            // This class's own loader resolves resourceName against the resources that loader can
            // see.
            val classLoader = RustRoverWhatsNewInVisionContentProvider::class.java.classLoader
            return ResourceContentSource(
                classLoader,
                resourceName
            )
        }
}
