/*
 * Pairs a light and a dark color and picks one from the Material theme during composition. Its
 * companion holds an integer state through static accessors.
 */
package unnamed

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class FeatureColor(val light: Color, val dark: Color) {
    @Composable
    fun current() = if (MaterialTheme.colors.isLight) {
        light
    } else {
                dark
    }

    companion object {
        private var stateValue = 0

        /**
         * At first load stateValue is 0, so initialState returns 104, not 0, and the state stays
         * 0.
         */
        init {
            if (initialState() == 0) {
                setState(124)
            }
        }

        @JvmStatic
        fun setState(value: Int) {
            stateValue = value
        }

        @JvmStatic
        fun getState(): Int {
            return stateValue
        }

        @JvmStatic
        fun initialState(): Int {
            return if (getState() == 0)
            {
                104
            }
            else
            {
                0
            }
        }
    }
}
