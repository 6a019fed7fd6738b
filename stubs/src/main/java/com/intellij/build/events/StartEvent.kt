// Stand-in for the host platform's start of a build step.
package com.intellij.build.events

interface StartEvent : BuildEvent
