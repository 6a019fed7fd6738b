// Stand-in for the host platform's progress indicator of a running code completion.
package com.intellij.codeInsight.completion

import com.intellij.openapi.progress.util.ProgressIndicatorBase

open class CompletionProgressIndicator : ProgressIndicatorBase()
