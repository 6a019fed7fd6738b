// Stand-in for the host platform's main window of a project.
package com.intellij.openapi.wm

interface IdeFrame
