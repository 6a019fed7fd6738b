// Stand-in for the host platform's base of the vendor's product resource URLs: what each product of the vendor names.
package com.intellij.platform.ide.impl.customization

import com.intellij.platform.ide.customization.ExternalProductResourceUrls
import com.intellij.platform.ide.customization.FeedbackReporter
import com.intellij.util.Url

abstract class BaseJetBrainsExternalProductResourceUrls : ExternalProductResourceUrls {
  abstract override val productPageUrl: Url
  abstract override val basePatchDownloadUrl: Url
  abstract val baseWebHelpUrl: Url
  abstract override val gettingStartedPageUrl: Url
  abstract override val technicalSupportUrl: (String) -> Url
  abstract val freeTechnicalSupportUrl: (String) -> Url
  abstract override val whatIsNewPageUrl: Url?
  abstract val shortProductNameUsedInForms: String?
  abstract val youtrackProjectId: String
  abstract override val feedbackReporter: FeedbackReporter
}
