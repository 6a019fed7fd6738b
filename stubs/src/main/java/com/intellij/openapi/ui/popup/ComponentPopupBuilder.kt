// Stand-in for the host platform's builder of a popup around a component.
package com.intellij.openapi.ui.popup

interface ComponentPopupBuilder
