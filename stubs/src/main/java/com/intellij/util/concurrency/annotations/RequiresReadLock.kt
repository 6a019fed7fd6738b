// Stand-in for the host platform's marker of code that must run under the read lock.
package com.intellij.util.concurrency.annotations

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER)
annotation class RequiresReadLock
