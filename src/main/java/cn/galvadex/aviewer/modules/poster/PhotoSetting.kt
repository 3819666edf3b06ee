/*
 * Composable panel for editing a poster's photo elements, using images picked in a thumbnail grid.
 * The grid records picks in SelectFileViewModel. The add and replace buttons read those URIs,
 * change the poster through PosterViewModel, save it, and then clear the selection so the next
 * action starts empty. The opacity slider edits the active photo element directly.
 */
package cn.galvadex.aviewer.modules.poster

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.composes.VerticalButton
import cn.galvadex.aviewer.composes.colorOpacity.SlideControl
import cn.galvadex.aviewer.composes.filePicker.FileThumbnailGrid
import cn.galvadex.aviewer.composes.filePicker.SelectFileViewModel
import cn.galvadex.aviewer.utils.file.FileType

@Composable
fun PhotoSetting(buttonStyle: Modifier,posterViewModel: PosterViewModel){
    val posterState = posterViewModel.posterState.collectAsState()
    // Obtained through Hilt; its selectedUris state feeds both the button handlers and the grid's
    // selectedUris argument.
    val selectFileViewModel: SelectFileViewModel = hiltViewModel<SelectFileViewModel>()
    val selectedUris = selectFileViewModel.selectedUris.collectAsState()
    Column(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start){
        Column {
            Row(modifier = Modifier.padding(top = 8.dp),horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top){
                VerticalButton("添加", R.drawable.imageadd, onClick = {
                    if (selectedUris.value.isNotEmpty()){
                        // Each selected URI becomes its own photo element, so picking three images
                        // inserts three elements before the single save.
                        for (uri in selectedUris.value){
                            posterViewModel.insertPhotoElement(uri)
                        }
                        posterViewModel.savePoster()
                        selectFileViewModel.clearSelection()
                    }
                }, modifier = buttonStyle)
                Spacer(Modifier.width(8.dp))
                VerticalButton("替换", R.drawable.replaceimage , onClick = {
                    // 适配单选
                    if (selectedUris.value.isNotEmpty()){
                        // Only the first selected URI is applied, and it goes to the element whose
                        // id is active when the button is clicked.
                        posterViewModel.updatePhotoElement(posterState.value.activePhotoElement.id,photoFilePath = selectedUris.value.first().toString())
                        posterViewModel.savePoster()
                        selectFileViewModel.clearSelection()
                    }
                }, modifier = buttonStyle)
            }
            Spacer(Modifier.width(8.dp))
            // Each slider value change writes alpha to the active element and calls savePoster, so
            // a drag saves once per change.
            SlideControl("不透明度",value = posterState.value.activePhotoElement.alpha, onValueChange = {
                posterViewModel.updatePhotoElement(posterState.value.activePhotoElement.id, alpha = it)
                posterViewModel.savePoster()
            } )
        }
        Spacer(Modifier.height(8.dp))
        // The grid is multi-select for images, and the current selection is passed back in so it
        // reflects clearSelection.
        FileThumbnailGrid(fileType = FileType.Images , selectFileViewModel = selectFileViewModel , selectable = true , isSingleSelect = false , selectedUris = selectedUris.value)
    }
}
