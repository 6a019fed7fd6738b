// Stand-in for the host platform's UI component that shows notifications' actions.
package com.intellij.common.ui

interface UiComponent
