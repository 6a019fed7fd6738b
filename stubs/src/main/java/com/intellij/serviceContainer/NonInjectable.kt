// Stand-in for the host platform's mark of a constructor the service container must not call.
package com.intellij.serviceContainer

@Target(AnnotationTarget.CONSTRUCTOR)
annotation class NonInjectable
