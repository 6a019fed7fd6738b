package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BePreferredPosition
import com.jetbrains.ide.model.uiautomation.UIElementId

/**
 * Where a client shows a popup or balloon, with the side it is preferred at.
 */
sealed class BePopupPositionContext

/**
 * Places at the caret of the given text control; preferredPosition defaults to null.
 */
class BePopupPositionEditorContext(val textControlId: TextControlId, val preferredPosition: BePreferredPosition? = null) : BePopupPositionContext()

/**
 * Places at a fixed line and column of the text instead of at the caret.
 */
class BePopupPositionEditorAnchorContext(val anchor: BeEditorAnchor, val textControlId: TextControlId, val preferredPosition: BePreferredPosition? = null) :
    BePopupPositionContext()

/**
 * Unlike the other editor contexts, preferredPosition has no default here and must be given.
 */
class BePopupPositionEditorGutterContext(val line: Int, val column: Int, val textControlId: TextControlId, val preferredPosition: BePreferredPosition?) :
    BePopupPositionContext()

/**
 * Places at a screen point; x and y are in screen coordinates.
 */
class BePopupPositionScreenPointContext(val x: Int, val y: Int, val preferredPosition: BePreferredPosition? = null) : BePopupPositionContext()

class BePopupPositionComponentContext(val point: BePopupRelativePoint) : BePopupPositionContext()

/**
 * Carries no fields; the client decides where it goes.
 */
class BePopupPositionDataContextContext : BePopupPositionContext()

/**
 * Carries no fields either; the client decides the place.
 */
class BePopupPositionFocusContext : BePopupPositionContext()

/**
 * Carries only the project whose active window is meant.
 */
class BePopupPositionActiveWindowContext(val projectId: RdProjectId) : BePopupPositionContext()

/** A point of a client's component ([anchor] on it) that a popup's [popupAnchor] is put at. */
data class BePopupRelativePoint(val component: UIElementId, val anchor: BeComponentAnchor, val popupAnchor: BeComponentAnchor)

enum class BeComponentAnchor { TOP_LEFT, TOP_CENTER, TOP_RIGHT, CENTER_LEFT, CENTER, CENTER_RIGHT, BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT }
