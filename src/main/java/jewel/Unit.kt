/*
 * Maps numbers onto an 8 dp grid: 1.5.unit is 12.dp and 0.unit is 0.dp.
 */
package jewel

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** The layout grid: one unit is 8 dp. */
val Number.unit: Dp
    get() = (toFloat() * 8).dp

/**
 * Renamed because the unit getter and both functions would otherwise all compile to
 * getUnit(Number).
 */
@JvmName("unitOf")
fun getUnit(value: Number): Dp = value.unit

@JvmName("unitOfReceiver")
fun Number.getUnit(): Dp = unit
