package butterflies

class SizeMeasures(
    screenSize: Float,
    meas: FloatArray
) {
    val baseSize = screenSize
    val offsetX = meas[0] * screenSize
    val offsetY = meas[1] * screenSize
    /**
     * spread scales with offsetY, and spreadScaled with spread, not screenSize directly.
     */
    val spread = meas[2] * offsetY
    val spreadScaled = meas[3] * spread
    val radius = meas[4] * screenSize
    val ratio = meas[5]
    val drift = -0.002f * screenSize
}
