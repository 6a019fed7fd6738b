// Stand-in for the host platform's outcome of a build step.
package com.intellij.build.events

interface EventResult
