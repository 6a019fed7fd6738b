// Stand-in for the host platform's marker of actions that work while indexes are built.
package com.intellij.openapi.project

interface DumbAware
