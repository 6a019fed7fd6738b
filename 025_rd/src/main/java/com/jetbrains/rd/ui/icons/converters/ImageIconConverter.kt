/*
 * Converts between image icons and the protocol's `ImageIconModel` in both directions.
 * `createIcon` looks up the model's path with `IconLoader`. If it builds a `CachedImageIcon`, that
 * icon comes from the registry cache keyed by identity and is then scaled and colorized from the
 * model. `createModel` caches, per icon, a model that holds the icon's path, flags and the bytes
 * of each readable variant. Scale and color filter are then added as an uncached outer model, so
 * icons that differ only in those share one cached wrapper.
 */
package com.jetbrains.rd.ui.icons.converters

import com.intellij.icons.AllIcons
import com.intellij.openapi.util.IconLoader
import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.ui.icons.CachedImageIcon
import com.intellij.ui.icons.createImageDescriptorList
import com.intellij.util.IconUtil
import com.intellij.util.io.URLUtil
import com.jetbrains.rd.ide.model.ColorFilterModel
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.IconSource
import com.jetbrains.rd.ide.model.ImageIconInternWrapper
import com.jetbrains.rd.ide.model.ImageIconModel
import com.jetbrains.rd.platform.colors.toColor
import com.jetbrains.rd.platform.colors.toModel
import com.jetbrains.rd.ui.icons.ProtocolIconConverter
import com.jetbrains.rd.ui.icons.ProtocolIconRegistry
import com.intellij.util.ColorFilter
import java.io.IOException
import java.net.URL
import javax.swing.Icon

class ImageIconConverter: ProtocolIconConverter<CachedImageIcon, ImageIconModel> {
    override fun createIcon(model: ImageIconModel, registry: ProtocolIconRegistry): Icon {
        val path = model.wrapper.path
        val icon = IconLoader.findIcon(path, AllIcons::class.java, false, false)
        // A lookup result that is not a `CachedImageIcon` is returned directly, with no registry
        // caching, scaling or colorizing.
        if (icon != null && icon !is CachedImageIcon) {
            return icon
        }
        val unscaledIcon = registry.cacheIcon(model.wrapper.identity) {
            // The loader of the found icon is passed along; it is null when the lookup found
            // nothing.
            CachedImageIcon(ProtocolImageDataLoader(model, (icon as? CachedImageIcon)?.originalLoader))
        }
        // Scaling applies only when the cache returned a `CachedImageIcon`; any other icon is used
        // unscaled.
        val baseIcon: Icon = model.initialScale?.let {
            val cachedImage = unscaledIcon as? CachedImageIcon
            cachedImage?.scale(it) ?: unscaledIcon
        } ?: unscaledIcon
        val result = model.colorFilter?.let {
            IconUtil.colorize(baseIcon, it.color.toColor(), it.keepGray)
        } ?: baseIcon


        return result
    }

    override fun createModel(icon: CachedImageIcon, registry: ProtocolIconRegistry): IconModel? {
        val result = registry.cacheModel(icon) { identity ->
            val originalPath: String? = icon.expUIPath ?: icon.originalPath
            val url = icon.url
            if(logger.isTraceEnabled) logger.trace("originalPath=${originalPath}, icon.url.path=${url?.path}")
            var path = originalPath ?: url?.path
            // For a jar URL, only the entry part after the archive is kept; any other path stays
            // as it is.
            path = path?.let { URLUtil.splitJarUrl(it)?.second ?: it }
            // For example, "/icons/run.png" gives name "run" and ext "png", while a path with no
            // extension gets ext "svg" below.
            val name: String  = path?.let { FileUtilRt.getNameWithoutExtension(it) ?: "protocol_icon_no_path"} ?: "protocol_icon_no_path"
            var ext = path?.let { FileUtilRt.getExtension(it) ?: "png" } ?: "png"
            if(ext == "") ext = "svg"

            if(logger.isTraceEnabled) logger.trace("path=${path}, name=${name}, ext=${ext}")
            if(originalPath == null) {
                logger.warn("originalPath is null, using ${name}.${ext} as a fallback")
            }

            // For example, a URL path "/icons/run.png" gives iconUrlName "/icons/run" and
            // iconUrlExt "png".
            val iconUrlPath = url?.path
            val iconUrlExt = iconUrlPath?.substringAfterLast(".")
            val iconUrlName = iconUrlPath?.substringBeforeLast(".")
            // The `!!` cannot fail here, because this is called only when iconUrlName is non-null,
            // which needs a non-null url.
            val loadSource = { p: String?, name: String, ext: String ->
                /*Build the URL from icon.url so the variant path is read with the same protocol, host and port*/
                val newUrl = URL(url!!.protocol, url.host, url.port, p)
                try {
                    IconSource(ext, newUrl.readBytes())
                } catch (ex: IOException) {
                    // A variant that cannot be read yields null and is dropped by `mapNotNull`, so
                    // the other variants still load.
                    null
                }
            }

            // Each descriptor gives a pair: the variant path read from the icon's URL, and the
            // value stored in `IconSource`; `distinct` drops repeated pairs.
            val loadedIcons = if(path == null || iconUrlName == null || iconUrlExt == null) emptyList() else {
                createImageDescriptorList(path, true, true, 1f)
                        .map { it.pathTransform(iconUrlName, iconUrlExt) to it.pathTransform(name, ext) }
                        .distinct()
                        .mapNotNull { (p,e) -> loadSource(p,name,e) }
            }
            // With no sources, an error is logged, but a model is still built and cached.
            if (loadedIcons.isEmpty()) {
                logger.error("Failed to read icon:'$path'")
            }
            val iconPath = path ?: "$name.$ext"
            ImageIconModel(ImageIconInternWrapper(identity, path = iconPath, imageFlags = icon.imageFlags, sources = loadedIcons), null)
        }
        // Anything other than an `ImageIconModel` returned from the cache is passed back
        // unchanged.
        if (result !is ImageIconModel) return result

        val scale = icon.objScale
        val colorFilter = icon.localFilterSupplier
        // Only a filter of type `ColorFilter` is carried over; any other kind of filter is left
        // out of the model.
        val filterModel = (colorFilter?.filter as? ColorFilter)?.let { ColorFilterModel(it.color.toModel(), it.keepGray) }
        // With neither scale nor filter, the shared cached model is returned as is.
        if (scale == null && filterModel == null) return result
        return ImageIconModel(
            wrapper = result.wrapper,
            initialScale = scale?.toFloat(),
            colorFilter = filterModel,
        )
    }
}
