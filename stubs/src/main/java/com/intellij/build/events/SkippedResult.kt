// Stand-in for the host platform's outcome of a build step: skipped.
package com.intellij.build.events

interface SkippedResult : EventResult
