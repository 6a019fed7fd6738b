package com.jetbrains.rd.ide.model

import com.jetbrains.rd.util.reactive.ViewableMap

/**
 * The popups and balloons the backend shows on one client, by id; either side removes one to close it.
 */
class BePopupsModel {
    /**
     * Balloons and popups are kept in separate maps, so one id may appear in both.
     */
    val beBalloons = ViewableMap<Int, BeBalloon>()
    val activePopups = ViewableMap<Int, BeAbstractPopup>()
}
