package com.jetbrains.rd.ui.icons

import com.jetbrains.rd.ide.model.IconModel
import javax.swing.Icon

/**
 * Converts one kind of icon to its protocol model and back.
 */
interface ProtocolIconConverter<TIcon : Icon, TModel : IconModel> {
    fun createIcon(model: TModel, registry: ProtocolIconRegistry): Icon
    /**
     * Null when the icon cannot be described by a model.
     */
    fun createModel(icon: TIcon, registry: ProtocolIconRegistry): IconModel?
}
