package com.jetbrains.rd.ui.bindable

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.ide.model.BeAbstractPopup
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Component
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * The backend components a client shows as models, each under an id the client knows it by, while its lifetime lasts.
 */
class ConverterStorage private constructor() {
    private val ids = ConcurrentHashMap<Component, Int>()
    private val components = ConcurrentHashMap<Int, Component>()

    /** Keeps [component] under a new id, which a popup's [model] gets as its data id. */
    fun storeComponent(component: Component, model: RdBindableBase, lifetime: Lifetime) {
        // Ids come from one counter shared by every session, so no two stored components get the
        // same id.
        val id = lastId.incrementAndGet()
        ids[component] = id
        components[id] = component
        (model as? BeAbstractPopup)?.dataId?.set(id)
        // remove(component, id) drops the mapping only while it still holds this id, so a later
        // store of the same component keeps its newer id.
        lifetime.onTermination { ids.remove(component, id); components.remove(id) }
    }

    fun tryGetComponentByDataId(id: Int): Component? = components[id]

    companion object {
        private val lastId = AtomicInteger()
        private val storages = ConcurrentHashMap<ClientAppSession, ConverterStorage>()

        /**
         * One storage per session, made on first use.
         */
        fun getInstance(session: ClientAppSession): ConverterStorage = storages.computeIfAbsent(session) { ConverterStorage() }

        /** The id [session]'s client knows [component] by; null for a component it is not shown. */
        fun getComponentId(component: Component?, session: ClientAppSession): Int? = component?.let { getInstance(session).ids[it] }
    }
}
