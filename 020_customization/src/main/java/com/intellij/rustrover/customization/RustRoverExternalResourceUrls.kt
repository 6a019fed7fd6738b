/*
 * Supplies the product's fixed external web addresses and feedback routing by overriding the base
 * class's properties with constant values. Each getter builds a fresh Url from an already-encoded
 * string on every access, so nothing is cached or shared between calls.
 */
package com.intellij.rustrover.customization

import com.intellij.platform.ide.customization.FeedbackReporter
import com.intellij.platform.ide.impl.customization.BaseJetBrainsExternalProductResourceUrls
import com.intellij.util.Url
import com.intellij.util.Urls

private class RustRoverExternalResourceUrls : BaseJetBrainsExternalProductResourceUrls() {
    override val productPageUrl: Url
        get() = Urls.newFromEncoded("https://www.vendor.example/rust/")
    override val basePatchDownloadUrl: Url
        get() = Urls.newFromEncoded("https://download.vendor.example/rustrover/")
    override val baseWebHelpUrl: Url
        get() = Urls.newFromEncoded("https://www.vendor.example/help/rust")
    override val gettingStartedPageUrl: Url
        get() = Urls.newFromEncoded("https://www.vendor.example/help/rust/quick-start-guide-rustrover.html")
    /**
     * The String parameter is ignored, so every caller gets the same support form address whatever
     * it passes.
     */
    override val technicalSupportUrl: (String) -> Url
        get() = { _ -> Urls.newFromEncoded("https://youtrack.vendor.example/form/e81dc1aa-ea09-4163-91e7-e92605cf1eb2") }
    override val freeTechnicalSupportUrl: (String) -> Url
        get() = { _ -> Urls.newFromEncoded("https://join.slack.com/t/rustrover/shared_invite/SLACK_INVITE_CODE") }
    /**
     * Both properties declare nullable types and return null, so callers must handle their
     * absence.
     */
    override val whatIsNewPageUrl: Url?
        get() = null
    override val shortProductNameUsedInForms: String?
        get() = null
    override val youtrackProjectId: String
        get() = "RUST"
    override val feedbackReporter: FeedbackReporter
        get() = object : FeedbackReporter {
            // The description argument is unused, and the form address is the same for any input.
            override fun feedbackFormUrl(description: String): Url {
                return Urls.newFromEncoded("https://www.vendor.example/feedback/rust")
            }

            override val destinationDescription: String
                get() = "vendor.example"
        }
}
