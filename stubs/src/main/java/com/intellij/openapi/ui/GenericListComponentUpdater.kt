// Stand-in for the host platform's updater of a popup's list while its items are still being found.
package com.intellij.openapi.ui

interface GenericListComponentUpdater<T>
