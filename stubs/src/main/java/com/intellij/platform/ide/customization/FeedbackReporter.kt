// Stand-in for the host platform's feedback reporter: where the product's feedback form is.
package com.intellij.platform.ide.customization

import com.intellij.util.Url

interface FeedbackReporter {
  fun feedbackFormUrl(description: String): Url
  val destinationDescription: String
}
