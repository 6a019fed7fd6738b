package com.jetbrains.rd.ui.icons

import com.jetbrains.rd.ide.model.IconModel
import java.util.IdentityHashMap
import javax.swing.Icon

/**
 * Caches icons by the identity their model carries, and models by the icon they were made from, so that each icon is
 * converted once and its identity stays the same.
 */
class ProtocolIconRegistry {
    private val icons = HashMap<Long, Icon>()
    /**
     * Keyed by identity, so equal but distinct icons each get their own model. A null result is
     * cached too.
     */
    private val models = IdentityHashMap<Icon, IconModel?>()
    private var lastIdentity = 0L

    @Synchronized
    fun cacheIcon(identity: Long, create: () -> Icon): Icon = icons.getOrPut(identity, create)

    /** The model made for [icon] before, or a new one made under a fresh identity. */
    @Synchronized
    fun cacheModel(icon: Icon, create: (Long) -> IconModel?): IconModel? {
        // containsKey is used rather than a null check, so a cached null is returned without
        // calling create again.
        if (models.containsKey(icon)) return models[icon]
        // Identities start at 1, and each new model takes the next one.
        return create(++lastIdentity).also { models[icon] = it }
    }
}
