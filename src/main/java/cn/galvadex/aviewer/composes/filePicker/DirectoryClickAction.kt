/*
 * A click callback that navigates the view model to a directory item's path; any other item kind
 * fails the cast.
 */
package cn.galvadex.aviewer.composes.filePicker

internal class DirectoryClickAction(
    private val selectFileViewModel: SelectFileViewModel,
    private val item: FileListItem,
) : () -> Unit {
    override fun invoke() {
        selectFileViewModel.navigateToDirectory((item as FileListItem.DirectoryItem).path)
    }
}
