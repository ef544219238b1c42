@file:JvmName("ToolsListKt")

package components

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ProgressIndicatorDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import com.jetbrains.toolbox.ActionProgress
import com.jetbrains.toolbox.demo.LocalI18n
import compose.components.LinkButton
import jewel.unit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.sample
import kotlinx.coroutines.launch
import unnamed.DisposableSignalSubscription

// String table holding the translation keys used below
private lateinit var strings: Array<String>

private var cachedXmlUtilExample: String? = null

@Composable
private fun ProgressBar(
  progress: ActionProgress,
) {
  val i18n = LocalI18n.current
  XmlUtilExa()

  val state = progress.state.sample(100).collectAsState(progress.state.value)
  val mProg = androidx.compose.runtime.remember { Animatable(state.value) }
  LaunchedEffect(state.value) {
    mProg.animateTo(state.value, animationSpec = ProgressIndicatorDefaults.ProgressAnimationSpec)
  }

  val title = remember { mutableStateOf(progress.shortTaskName) }
  DisposableSignalSubscription {
    progress.onChanged {
      title.value = progress.shortTaskName
    }
  }

  Column(
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
  ) {
    Row(
      Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.SpaceBetween,
      verticalAlignment = Alignment.Top
    ) {
      Text(
        text = title.value,
        modifier = Modifier.weight(1f),
        style = MaterialTheme.typography.body2
      )

      if (progress.isCancelable) {
        LinkButton(
          text = i18n.tr(strings[5]),
          onClick = { GlobalScope.launch { progress.cancel() } }
        )
      }
    }

    val progressModifier = Modifier
      .padding(top = (0.5).unit)
      .fillMaxWidth().clip(RoundedCornerShape(ProgressIndicatorDefaults.StrokeWidth / 2))
    if (state.value <= 0.0001f) {
      LinearProgressIndicator(
        modifier = progressModifier
      )
    }
    else {
      LinearProgressIndicator(
        progress = mProg.value,
        modifier = progressModifier
      )
    }
  }
}
