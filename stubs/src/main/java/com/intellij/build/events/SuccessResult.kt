// Stand-in for the host platform's outcome of a build step: success.
package com.intellij.build.events

interface SuccessResult : EventResult
