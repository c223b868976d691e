package butterflies

class SizeMeasures(
    size: Float,
    shape: FloatArray
) {
    val baseSize = size
    val offsetX = shape[0] * size
    val offsetY = shape[1] * size
    /**
     * spread scales with offsetY, and spreadScaled with spread, not size directly.
     */
    val spread = shape[2] * offsetY
    val spreadScaled = shape[3] * spread
    val radius = shape[4] * size
    val ratio = shape[5]
    val drift = -0.002f * size
}
