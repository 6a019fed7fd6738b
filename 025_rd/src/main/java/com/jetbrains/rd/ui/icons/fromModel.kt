package com.jetbrains.rd.ui.icons

import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.ImageIconModel
import com.jetbrains.rd.ui.icons.converters.ImageIconConverter
import com.intellij.ui.icons.CachedImageIcon
import javax.swing.Icon

/**
 * One registry for all calls, so repeated conversions of the same icon or identity reuse the
 * cached result.
 */
private val registry = ProtocolIconRegistry()

/** The icon an icon model stands for; null for a kind of model with no converter here. */
fun IconModel.fromModel(): Icon? = (this as? ImageIconModel)?.let { ImageIconConverter().createIcon(it, registry) }

/** The model of an icon loaded from a path; null for another kind of icon. */
fun Icon.toModel(): IconModel? = (this as? CachedImageIcon)?.let { ImageIconConverter().createModel(it, registry) }
