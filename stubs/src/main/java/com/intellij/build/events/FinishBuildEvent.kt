// Stand-in for the host platform's end of a whole build.
package com.intellij.build.events

interface FinishBuildEvent : FinishEvent
