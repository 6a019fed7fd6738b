// Stand-in for the host platform's error with attachments for its report.
package com.intellij.openapi.diagnostic

open class RuntimeExceptionWithAttachments(message: String, cause: Throwable?, vararg val attachments: Attachment) : RuntimeException(message, cause)
