/*
 * Draws a motion type heading above a wrapping row of ten icon buttons, one per mode of travel,
 * each tied to a fixed code from 1 (train) to 10 (ski). Tapping a button passes its localized
 * label and code to the parent through onIconSelected. The picker keeps no state of its own, so
 * the highlight moves only when the caller passes the new code back as motionType. A motionType
 * outside 1..10 leaves every button unselected.
 */
package cn.galvadex.aviewer.composes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.ui.theme.title9

@Composable
fun MotionTypePicker(motionType:Int, onIconSelected: (Pair<String, Int>) -> Unit, modifier: Modifier = Modifier) {

    Column(verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        Text(
            stringResource(R.string.motionType),
            modifier = Modifier.padding(top = 8.dp),
            style = title9()
        )
        // Buttons sit 8dp apart, and any spare width in a row is split so that row's buttons are
        // centred.
        val rowSpacing = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally)
        // Rows that wrap onto a new line are separated by 20dp vertically.
        val colSpacing = Arrangement.spacedBy(20.dp)
        FlowRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 30.dp),
            horizontalArrangement = rowSpacing,
            verticalArrangement = colSpacing
        ) {
            // The destructured value is a var shared by all ten buttons. Each later block
            // overwrites it with its own drawable just before reading it, so the buttons must keep
            // this assign-then-use order or a button would show the previous icon.
            var (key,value) = Pair(stringResource(R.string.motionTrain), R.drawable.train20)
            VerticalButton(
                title = key,
                iconRes = value,
                onClick = { onIconSelected(Pair(key, 1)) },
                selected = motionType==1
            )
            // Inside run, this is the resolved label, so the text shown and the text sent in the
            // callback are the same string. Here 2 is the plane code that is compared with
            // motionType.
            stringResource(R.string.motionPlane).run {
                value =R.drawable.plan20
                VerticalButton(
                    title = this,
                    iconRes = value,
                    onClick = { onIconSelected(Pair(this, 2)) },
                    selected = motionType==2
                )
            }
            // The same pattern repeats for each mode with the next code, bus being 3. The code
            // passed to onIconSelected and the one in the selected check must stay equal, or a tap
            // would highlight a different button.
            stringResource(R.string.motionBus).run {
                value =R.drawable.bus20
                VerticalButton(
                    title = this,
                    iconRes = value,
                    onClick = { onIconSelected(Pair(this, 3)) },
                    selected = motionType==3
                )
            }
            stringResource(R.string.motionShip).run {
                value =R.drawable.ship20
                VerticalButton(
                    title = this,
                    iconRes = value,
                    onClick = { onIconSelected(Pair(this, 4)) },
                    selected = motionType==4
                )
            }
            stringResource(R.string.motionJeep).run {
                value =R.drawable.jeep20
                VerticalButton(
                    title = this,
                    iconRes = value,
                    onClick = { onIconSelected(Pair(this, 5)) },
                    selected = motionType==5
                )
            }
            stringResource(R.string.motionMoto).run {
                value =R.drawable.moto20
                VerticalButton(
                    title = this,
                    iconRes = value,
                    onClick = { onIconSelected(Pair(this, 6)) },
                    selected = motionType==6
                )
            }
            stringResource(R.string.motionBike).run {
                value =R.drawable.bike20
                VerticalButton(
                    title = this,
                    iconRes = value,
                    onClick = { onIconSelected(Pair(this, 7)) },
                    selected = motionType==7
                )
            }
            stringResource(R.string.motionHiking).run {
                value =R.drawable.hiking20
                VerticalButton(
                    title = this,
                    iconRes = value,
                    onClick = { onIconSelected(Pair(this, 8)) },
                    selected = motionType==8
                )
            }
            stringResource(R.string.motionRun).run {
                value =R.drawable.run20
                VerticalButton(
                    title = this,
                    iconRes = value,
                    onClick = { onIconSelected(Pair(this, 9)) },
                    selected = motionType==9
                )
            }
            // Ski carries 10, the highest code in the picker.
            stringResource(R.string.motionSki).run {
                value =R.drawable.ski20
                VerticalButton(
                    title = this,
                    iconRes = value,
                    onClick = { onIconSelected(Pair(this, 10)) },
                    selected = motionType==10
                )
            }
        }
    }
}
