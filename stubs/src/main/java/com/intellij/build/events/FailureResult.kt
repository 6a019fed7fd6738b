// Stand-in for the host platform's outcome of a build step: failure.
package com.intellij.build.events

interface FailureResult : EventResult
