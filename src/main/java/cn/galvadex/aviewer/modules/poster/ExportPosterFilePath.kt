/*
 * Passes the export width straight to exportPosterToMediaStore and returns its possibly null
 * result.
 */
package cn.galvadex.aviewer.modules.poster

suspend fun PosterViewModel.exportPosterFilePath(posterWidth: Int): String? {
    return exportPosterToMediaStore(posterWidth)
}
