// Stand-in for the host platform's threading annotation: the method must be called on the event dispatch thread.
package com.intellij.util.concurrency.annotations

@Retention(AnnotationRetention.BINARY)
annotation class RequiresEdt(val generateAssertion: Boolean = true)
