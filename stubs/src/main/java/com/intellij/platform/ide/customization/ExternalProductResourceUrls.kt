// Stand-in for the host platform's external product resources: the web addresses a product extension gives the host.
package com.intellij.platform.ide.customization

import com.intellij.util.Url

interface ExternalProductResourceUrls {
  val productPageUrl: Url?
  val basePatchDownloadUrl: Url?
  val gettingStartedPageUrl: Url?
  val technicalSupportUrl: ((description: String) -> Url)?
  val whatIsNewPageUrl: Url?
  val feedbackReporter: FeedbackReporter?
}
