/*
 * Decodes every frame of a Skia codec into Compose bitmaps once per codec. A coroutine then
 * advances a frame index, and the current frame is drawn stretched to the scaled size. Both the
 * frame list and the index are keyed on the codec, so a new codec restarts at frame 0.
 */
package compose.jewel

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import kotlinx.coroutines.delay
import org.jetbrains.skia.Bitmap
import org.jetbrains.skia.Codec
import org.jetbrains.skia.Image as SkiaImage

/** Plays the frames of [codec] in a loop, drawn [scaleX] / [scaleY] times its pixel size. */
@Composable
fun GifAnimation(codec: Codec, scaleX: Float, scaleY: Float, modifier: Modifier = Modifier) {
    val frames = remember(codec) {
        // One bitmap is shared by all frames. Each readPixels passes the previous frame index, so
        // frames that build on it are composed over the pixels already there before the snapshot
        // is taken.
        val bitmap = Bitmap().apply { allocPixels(codec.imageInfo) }
        List(codec.frameCount) { frame ->
            codec.readPixels(bitmap, frame, frame - 1)
            SkiaImage.makeFromBitmap(bitmap).toComposeImageBitmap()
        }
    }
    var frame by remember(codec) { mutableStateOf(0) }
    LaunchedEffect(codec) {
        while (frames.size > 1) {
            // Durations under 20 ms are raised to 20. A single-frame image never enters this loop.
            delay(codec.getFrameInfo(frame).duration.coerceAtLeast(20).toLong())
            frame = (frame + 1) % frames.size
        }
    }
    // Codec sizes are in pixels. For example, a width of 100 with scaleX 2 gives 200 px, which the
    // current density converts to dp.
    val size = with(LocalDensity.current) { Pair((codec.width * scaleX).toDp(), (codec.height * scaleY).toDp()) }
    Image(frames[frame], null, modifier.size(size.first, size.second), contentScale = ContentScale.FillBounds)
}
