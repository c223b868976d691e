/*
 * Animates falling petals in four depth layers, each with its own petal count, size and speed. The
 * constructor sizes everything from the screen and data.petals: configure fills per-layer counts,
 * spans and speeds, then initialize randomises every petal's texture, position, angle and spin and
 * sizes the shared sprites. updateAndDraw moves each petal, respawns any that leave the wrap area,
 * and draws it. When height is not positive, only onError runs and the arrays stay empty, so
 * updateAndDraw draws nothing.
 */
package butterflies

import app.player.SpriteLoader
import com.sytenia.butterflies.live.wallpaper.decoders.DataEnsemblePojo
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import java.util.Random
import kotlin.math.sqrt

class PetalSystem(
    private val width: Int,
    private val height: Int,
    data: DataEnsemblePojo,
    sprites: SpriteLoader,
    onError: () -> Unit
) {
    private val landscape = width >= height
    /**
     * unitSize is sqrt(width·height)·1.422, reduced by a further 0.9 in portrait: at 1080x1920
     * that is 1440·1.422·0.9 ≈ 1842.9.
     */
    private val unitSize = if (landscape) {
        sqrt(width.toFloat() * height) * 1.422f
    } else {
        sqrt(width.toFloat() * height) * 1.422f * 0.9f
    }

    private var layerCounts = IntArray(0)
    private var textureIndices = arrayOf<IntArray>()
    private var layerSpan = FloatArray(0)
    private var positions = arrayOf<Array<FloatArray>>()
    private var xDrift = arrayOf<FloatArray>()
    private var layerSpeeds = arrayOf<FloatArray>()
    private var angles = arrayOf<FloatArray>()
    private var angularSpeeds = arrayOf<FloatArray>()

    private val textureCount = data.petals.nrPetalTextures
    /**
     * Petals spawn with y anywhere in [0, fallRange), a fraction of screen height given by
     * fallingLine.
     */
    private val fallRange = data.petals.fallingLine * height
    private val petalScale = data.petals.petalSize * unitSize
    private val intensity = data.petals.petalIntensity
    private var minX = FloatArray(0)
    private var wrapWidth = FloatArray(0)
    private var minY = FloatArray(0)
    private var swayMultipliers = FloatArray(0)
    private val swayRange = (height * 0.14f).toInt()
    private val swayOffset = (height * 0.07f).toInt()
    private var driftFactor = 0f
    private val random = Random()
    /**
     * Each layer gets its own sprite for every texture because initialize sizes each layer's
     * sprites to a different span.
     */
    private val petalSprites = Array(4) { layerIndex ->
        Array(textureCount) { textureIndex ->
            TextureAtlas.AtlasSprite(sprites.images!!.findRegion("pt$textureIndex"))
        }
    }

    init {
        if (height <= 0) {
            onError()
        } else {
            initialize()
        }
    }

    private fun initialize() {
        val sizeFactor = unitSize * 0.001f
        // The second argument picks layerParams row 4, (2.3, 0.7). sizeFactor is 1.8429 at
        // 1080x1920.
        configure(intensity, 4, sizeFactor, petalScale)

        // Every per-petal array below is shaped [layer][petal] from layerCounts, so configure must
        // run first.
        val layerCount = layerCounts.size
        textureIndices = Array(layerCount) { layer ->
            IntArray(layerCounts[layer]) {
                random.nextInt(textureCount)
            }
        }
        positions = Array(layerCount) { layer ->
            Array(layerCounts[layer]) {
                floatArrayOf(width * random.nextFloat(), fallRange * random.nextFloat())
            }
        }

        swayMultipliers = floatArrayOf(6.0f, 7.0f, 9.0f, 12.0f)
        angularSpeeds = Array(layerCount) { layer ->
            FloatArray(layerCounts[layer]) { randomSignedUnit() }
        }
        angles = Array(layerCount) { layer ->
            FloatArray(layerCounts[layer]) { random.nextFloat() * 360f }
        }

        for (layer in 0 until 4) {
            for (index in petalSprites[layer].indices) {
                // Width is the layer span and height keeps the texture's aspect ratio; the centre
                // origin makes each petal spin about its middle.
                val petalHeight = layerSpan[layer] * petalSprites[layer][index].height / petalSprites[layer][index].width
                petalSprites[layer][index].setBounds(0f, 0f, layerSpan[layer], petalHeight)
                petalSprites[layer][index].setOriginCenter()
                petalSprites[layer][index].setAlpha(0.83f)
            }
        }

        // A petal may drift two spans past the left edge before wrapping, and wrapWidth serves
        // both as the right-hand limit and as the shift used by the left wrap.
        minX = FloatArray(layerCount) { layer -> -2 * layerSpan[layer] }
        wrapWidth = FloatArray(layerCount) { layer -> width + 2 * layerSpan[layer] }
        minY = FloatArray(layerCount) { layer -> -layerSpan[layer] }
        // Computed but never stored
        FloatArray(layerCount) { layer -> height + layerSpan[layer] }
        // Drift starts at zero and gets a random value only when a petal respawns.
        xDrift = Array(layerCount) { layer -> FloatArray(layerCounts[layer]) }
    }

    /**
     * Returns a spin rate in [-1, 1), in degrees per unit of deltaTime.
     */
    private fun randomSignedUnit() = -1f + random.nextFloat() * 2f

    private fun configure(
        nrPetals: Int,
        paramsRow: Int,
        sizeFactor: Float,
        petalScale: Float,
        sizeWeights: FloatArray = floatArrayOf(0.01f, 0.01f, 0.01f, 0.01f)
    ) {
        val layerParams = arrayOf(
            floatArrayOf(-2.3f, 1.0f),
            floatArrayOf(-1.0f, 1.0f),
            floatArrayOf(0.1f, 1.0f),
            floatArrayOf(1.0f, 1.0f),
            floatArrayOf(2.3f, 0.7f)
        )
        val layerDistribution = arrayOf(
            floatArrayOf(0.8f, 1.0f),
            floatArrayOf(0.65f, 1.533f),
            floatArrayOf(0.416f, 2.0f),
            floatArrayOf(0.33f, 3.4f)
        )

        // Layers thin out with depth: 100 petals split into 50, 36, 12 and 1, because each share
        // is truncated.
        layerCounts = intArrayOf(
            (nrPetals * 0.5f).toInt(),
            (nrPetals * 0.36f).toInt(),
            (nrPetals * 0.127f).toInt(),
            (nrPetals * 0.013f).toInt()
        )

        val scaleFactor = petalScale - 1f
        // With the default 0.01 weights and petalScale 100, spans run from 0.01·(100 + 0.3·99) ≈
        // 1.30 up to 0.01·199 = 1.99, so later layers draw larger petals.
        layerSpan = floatArrayOf(
            sizeWeights[0] * (petalScale + 0.3f * scaleFactor),
            sizeWeights[1] * (petalScale + 0.5f * scaleFactor),
            sizeWeights[2] * (petalScale + 0.8f * scaleFactor),
            sizeWeights[3] * (petalScale + scaleFactor * 1.0f)
        )

        layerSpeeds = Array(layerCounts.size) { FloatArray(2) }
        for (index in 0 until 4) {
            // Each layer's speed is the chosen row times sizeFactor times its distribution entry:
            // with row 4 and sizeFactor 1.8429, layer 0 moves (3.39, 1.29) and layer 3 moves
            // (1.40, 4.39), so the larger layers fall faster and move sideways less.
            layerSpeeds[index][0] = layerParams[paramsRow][0] * sizeFactor * layerDistribution[index][0]
            layerSpeeds[index][1] = layerParams[paramsRow][1] * sizeFactor * layerDistribution[index][1]
        }
        // driftFactor scales the random sideways drift with screen size.
        driftFactor = 0.0007f * sizeFactor
    }

    fun updateAndDraw(batch: SpriteBatch, deltaTime: Float) {
        val layerCount = layerCounts.size
        for (layer in 0 until layerCount) {
            val petalCount = layerCounts[layer]
            for (petalIndex in 0 until petalCount) {
                // A positive x speed carries petals rightwards, and the y speed is subtracted, so
                // they move down the screen.
                positions[layer][petalIndex][0] += (layerSpeeds[layer][0] + xDrift[layer][petalIndex]) * deltaTime
                // Crossing the right limit respawns the petal just off the left edge, with a new
                // height, drift, texture and spin.
                positions[layer][petalIndex][1] -= layerSpeeds[layer][1] * deltaTime
                angles[layer][petalIndex] += angularSpeeds[layer][petalIndex] * deltaTime

                // The reset to -layerSpan stays above minX, so the left-edge check below
                // cannot also fire.
                if (positions[layer][petalIndex][0] > wrapWidth[layer]) {
                    positions[layer][petalIndex][0] = -layerSpan[layer]
                    positions[layer][petalIndex][1] = random.nextFloat() * fallRange
                    // At a height of 1920, swayRange is 268 and swayOffset 134, so the raw offset
                    // spans -134 to 133 before it is scaled by driftFactor and the layer
                    // multiplier (6 to 12).
                    xDrift[layer][petalIndex] = (random.nextInt(swayRange) - swayOffset) * driftFactor * swayMultipliers[layer]
                    textureIndices[layer][petalIndex] = random.nextInt(textureCount)
                    angularSpeeds[layer][petalIndex] = randomSignedUnit()
                    angles[layer][petalIndex] = random.nextFloat() * 360f
                }

                if (positions[layer][petalIndex][0] < minX[layer]) {
                    // Adding wrapWidth moves a petal that drifted out on the left to the far
                    // right, and its other values are re-randomised.
                    positions[layer][petalIndex][0] += wrapWidth[layer]
                    positions[layer][petalIndex][1] = random.nextFloat() * fallRange
                    xDrift[layer][petalIndex] = (random.nextInt(swayRange) - swayOffset) * driftFactor * swayMultipliers[layer]
                    textureIndices[layer][petalIndex] = random.nextInt(textureCount)
                    angularSpeeds[layer][petalIndex] = randomSignedUnit()
                    angles[layer][petalIndex] = random.nextFloat() * 360f
                }

                if (positions[layer][petalIndex][1] < minY[layer]) {
                    // When a petal falls below the bottom limit, its y is raised by a random part
                    // of fallRange instead of being set outright, and it restarts from the left
                    // edge.
                    positions[layer][petalIndex][1] += random.nextFloat() * fallRange
                    positions[layer][petalIndex][0] = -layerSpan[layer]
                    xDrift[layer][petalIndex] = (random.nextInt(swayRange) - swayOffset) * driftFactor * swayMultipliers[layer]
                    textureIndices[layer][petalIndex] = random.nextInt(textureCount)
                    angularSpeeds[layer][petalIndex] = randomSignedUnit()
                    angles[layer][petalIndex] = random.nextFloat() * 360f
                }

                // One sprite serves every petal with this texture, so setRotation and setPosition
                // must run right before draw for each petal.
                val sprite = petalSprites[layer][textureIndices[layer][petalIndex]]
                sprite.setRotation(angles[layer][petalIndex])
                sprite.setPosition(positions[layer][petalIndex][0], positions[layer][petalIndex][1])
                sprite.draw(batch)
            }
        }
    }
}
