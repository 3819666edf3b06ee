/*
 * Draws the track list's top app bar in one of two modes, chosen by isSelectState. In selection
 * mode it shows how many ids are selected, plus buttons to cancel, select or deselect all, delete,
 * toggle lock and open the more menu. In normal mode it offers file upload and a settings button.
 * All state lives with the caller: the bar reads the State objects, flips the MutableState flags
 * for the menu and dialog, and hands every data change to the view model.
 */
package cn.galvadex.aviewer.modules.tracks

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.FileUpload
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.SelectAll
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.ui.theme.title6
import cn.galvadex.aviewer.ui.theme.title7
import cn.galvadex.aviewer.utils.navGo
import java.util.UUID

/**
 * Required because TopAppBar is an experimental Material3 API.
 */
@OptIn(ExperimentalMaterial3Api::class)
class TrackListTopBar(
    private val isSelectState: State<Boolean>,
    private val selectedIds: State<List<UUID>>,
    private val viewModel: TrackListViewModel,
    private  val showMoreMenu: MutableState<Boolean>,
    private  val navController: NavController,
    private val lockTextRes: Int,
    private val showFileSelectDialog: MutableState<Boolean>
) {
    /**
     * Calling the instance like a function, e.g. topBar(), renders the bar. Reading .value inside
     * makes it recompose when the selection states change.
     */
    @Composable
    operator fun invoke() {
        // With three tracks selected, the title reads "<selectedItem>：3" in the smaller title7
        // style; otherwise it is a fixed label in title6.
        TopAppBar(
            title = {
                Text(
                    text = if (isSelectState.value) {
                        "${stringResource(R.string.selectedItem)}：${selectedIds.value.size}"
                    } else {
                        "行程"
                    },
                    style = if (isSelectState.value) {
                        title7()
                    } else {
                        title6()
                    }
                )
            },
            navigationIcon = {
                if (isSelectState.value){
                    // Shown only in selection mode. It hides the more menu as well as resetting
                    // the view model's selection, so the menu does not stay open.
                    IconButton(
                        onClick = {
                            showMoreMenu.value = false
                            viewModel.resetSelectedStates()
                        },
                        content = {
                            Icon(Icons.Filled.Clear,stringResource(R.string.cancel))
                        }
                    )
                }
            },
            actions = {
                if(isSelectState.value){
                    // 全选；已全部选中时取消全选
                    IconButton(
                        onClick = {
                            viewModel.toggleAllSelected(selectedIds.value.size != viewModel.allTracks.value.size)
                        },
                        content = {
                            Icon(Icons.Filled.SelectAll, "全选")
                        }
                    )
                    // Guarded so an empty selection never reaches deleteSelectedTracks.
                    IconButton(
                        onClick = {
                            if (selectedIds.value.isNotEmpty()){
                                viewModel.deleteSelectedTracks()
                                // Passing false deselects everything. The select-all button sends
                                // the same call with (selected count != total), e.g. 5 of 5
                                // selected gives false, which deselects all.
                                viewModel.toggleAllSelected(false)
                            }

                        },
                        content = {
                            Icon(Icons.Filled.Delete,stringResource(R.string.cancel))
                        }
                    )
                    // Uses the same guard-then-deselect order as delete. Its content description
                    // comes from lockTextRes, which the caller supplies.
                    IconButton(
                        onClick = {
                            if (selectedIds.value.isNotEmpty()){
                                viewModel.toggleLockState()
                                viewModel.toggleAllSelected(false)
                            }
                        }
                    ){
                        // A drawable icon sized to 16dp and tinted onSurface, unlike the vector
                        // icons, which keep their default size and tint.
                        Icon(
                            painter = painterResource( R.drawable.lock10),
                            contentDescription = stringResource(lockTextRes),
                            modifier = Modifier.size(16.dp),
                            tint = MaterialTheme.colorScheme.onSurface,
                        )
                    }
                    // Only flips the showMoreMenu flag; this bar does not draw any menu.
                    IconButton(
                        onClick = {
                            showMoreMenu.value = !showMoreMenu.value
                        },
                        content = {
                            Icon(Icons.Filled.MoreVert, "MoreVert")
                        }
                    )
                }else{
                    // Only raises showFileSelectDialog; the file picker dialog itself is not drawn
                    // here.
                    IconButton(
                        onClick = {
                            showFileSelectDialog.value = true
                        },
                        content = {
                            Icon(Icons.Filled.FileUpload,"FileUpload")
                        }
                    )
                    // Navigates by the route name "AppSettingScreen" through navGo.
                    IconButton(
                        onClick = { navGo("AppSettingScreen",navController, false) },
                        content = { Icon(Icons.Filled.Settings, stringResource(R.string.setting),) }
                    )
                }
            }
        )
    }
}
