/*
 * Animates one butterfly, drawn as a body node with two wing child nodes. buildParts adds its
 * three quads to a shared ModelBuilder, and node must be assigned before update or move runs. Each
 * update advances two time-driven state machines, one for flapping and one for heading. It then
 * eases roll and pitch toward their targets and writes them into the node. move then pushes
 * position along the node's rotated z axis, and the heading logic steers the butterfly back toward
 * the origin whenever it leaves the range box.
 */
package butterflies

import android.os.SystemClock
import com.sytenia.butterflies.live.wallpaper.decoders.DataEnsemblePojo
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.g3d.Material
import com.badlogic.gdx.graphics.g3d.model.Node
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Quaternion
import com.badlogic.gdx.math.Vector3
import kotlin.math.atan2
import kotlin.random.Random

class Butterfly(
    data: DataEnsemblePojo,
) {
    private val random = Random.Default
    /**
     * π/2, because atan2(1, 0) = π/2.
     */
    private val halfPi = kotlin.math.atan2(1.0, 0.0).toFloat()

    /**
     * flapState is rising (0), lowering (1) or gliding (2); flapPhase is picking a step size (0)
     * or holding it (1).
     */
    private var flapState = 0
    private var flapPhase = 0

    private var flapStep = 0f
    private var flapAmplitude = 0f
    private var flapTarget = 0f
    private var flapEnd = 0L
    private var glideEnd = 0L
    private var flapTick = 0L

    // 0 - picking a new random heading
    // 1 - turning toward it
    // 2 - turning back into range
    private var headingState = 0

    /**
     * Starting targets and wing angle are random for each instance, while position always starts
     * at the origin.
     */
    private var targetHeading = random.nextFloat() * 80f - 40f
    private var headingEnd = 0L
    private var targetPitch = random.nextFloat() * 360f
    private var roll = 0f
    private var pitch = 0f
    private var wingAngle = random.nextFloat() * 60f - 30f

    private val range = data.butterfly!!.bfRange
    /**
     * Vertical leeway is 1.5 times range upward but only range downward. For example, range 10
     * allows z in [-10, 15].
     */
    private val rangeLimit = range * 1.5f
    private var speed = data.butterfly!!.bfSpeed
    private var currentSpeed = speed

    private val up = Vector3(0f, 0f, 1f)
    private var axisZ = Vector3(0f, 0f, 1f)
    private val axisY = Vector3(0f, 1f, 0f)
    private var position = Vector3(0f, 0f, 0f)
    private var offset = Vector3(0f, 0f, 0f)

    private val rollRotation = Quaternion()
    private val pitchRotation = Quaternion()

    /**
     * Falls in [-14, 0) and is added to offset.y on every update.
     */
    private val swayOffset = random.nextFloat() * 14f - 14f

    lateinit var node: Node

    /**
     * State 0 lasts one call and sets targets for 500 to 1500 ms. States 1 and 2 close 5% of the
     * gap to each target per call, so the gap halves in about 14 calls (0.95^14 ≈ 0.49).
     */
    private fun updateHeading() {
        when (headingState) {
            0 -> {
                targetHeading = random.nextFloat() * 50f - 25f
                targetPitch = targetPitch - 25f + random.nextFloat() * 50f
                headingEnd = SystemClock.uptimeMillis() + (500 + 1000 * random.nextFloat()).toLong()
                headingState = 1
            }

            1 -> {
                roll = roll * .95f + targetHeading * .05f
                pitch = pitch * .95f + targetPitch * .05f
                if (SystemClock.uptimeMillis() > headingEnd) headingState = 0

                // This check runs after the timeout check, so leaving the box overrides a timeout
                // and switches to state 2. State 2 holds this course for 2000 ms without checking
                // the range again.
                if (Math.abs(position.x) > range
                    || Math.abs(position.y) > range
                    || position.z > rangeLimit || position.z < -range
                ) {
                    // atan2(|p × y|, p · y) is the angle between position and the y axis, in [0,
                    // 180] degrees, so the roll target is 90 minus it. Position on +y gives 90, on
                    // -y gives -90, and beside the axis gives 0.
                    targetHeading = -atan2(
                        position.cpy().crs(axisY).len().toDouble(),
                        axisY.dot(position).toDouble()
                    ).toFloat() * MathUtils.radiansToDegrees + 90f
                    // For position (range + 1, 0, 0), atan2 gives 0, so the pitch target is 180 -
                    // (-90) = 270, then jittered by up to 22 degrees either way.
                    targetPitch = (180 - (atan2(position.z, position.x) - halfPi) * MathUtils.radiansToDegrees)
                            + 22f - random.nextFloat() * 44f

                    headingEnd = SystemClock.uptimeMillis() + 2000
                    headingState = 2
                }
            }

            2 -> {
                roll = roll * .95f + targetHeading * .05f
                pitch = pitch * .95f + targetPitch * .05f
                if (SystemClock.uptimeMillis() > headingEnd) headingState = 0
            }
        }
    }

    /**
     * Creates a node named part and adds one quad whose corners come in order from wing rows 0 to
     * 3 (x, y, z each), all with normal (0, 0, 1).
     */
    private fun addPart(mb: ModelBuilder, mat: Material, attributes: Int, wing: Array<FloatArray>, part: String) {
        val node = mb.node()
        node.id = part

        val builder = mb.part(part, GL20.GL_TRIANGLES, attributes.toLong(), mat)
        builder.rect(
            wing[0][0], wing[0][1], wing[0][2],
            wing[1][0], wing[1][1], wing[1][2],
            wing[2][0], wing[2][1], wing[2][2],
            wing[3][0], wing[3][1], wing[3][2],
            0f, 0f, 1f
        )
    }

    /**
     * Wings climb by flapStep per 16 ms tick until above 70, then fall until below -10. While
     * lowering, each call has a 0.5% chance to start a glide of up to 2500 ms, which eases the
     * angle 3% of the way toward 17 per call before rising again.
     */
    private fun updateFlap() {
        updateFlapTiming()

        when (flapState) {
            0 -> { // wings rising
                if (SystemClock.uptimeMillis() > flapTick) {
                    wingAngle += flapStep
                    flapTick = SystemClock.uptimeMillis() + 16
                }
                if (wingAngle > 70) {
                    flapState++
                }
            }

            1 -> { // wings lowering, now and then switching to a glide
                if (random.nextFloat() < .005f) {
                    glideEnd = SystemClock.uptimeMillis() + random.nextInt(2500)
                    flapState++
                } else {
                    if (SystemClock.uptimeMillis() > flapTick) {
                        wingAngle -= flapStep
                        flapTick = SystemClock.uptimeMillis() + 16
                    }
                    if (wingAngle < -10) {
                        flapState--
                    }
                }
            }

            2 -> { // gliding
                wingAngle -= (wingAngle - 17) * .03f
                if (SystemClock.uptimeMillis() > glideEnd) {
                    flapState = 0
                }
            }
        }
    }

    /**
     * Sets a step of flapAmplitude times [1, 1.7) and holds it for up to 4000 ms; amplitude 2
     * gives a step in [2, 3.4). flapAmplitude stays 0 until setFlapAmplitude runs.
     */
    private fun updateFlapTiming() {
        when (flapPhase) {
            0 -> { // setting flap phase
                flapTarget = flapAmplitude * (1 + random.nextFloat() * .7f)
                flapStep = flapTarget
                flapEnd = SystemClock.uptimeMillis() + random.nextInt(4000)
                flapPhase++
            }

            1 -> { // flapping
                flapStep = flapTarget
                if (SystemClock.uptimeMillis() > flapEnd) {
                    flapPhase--
                }
            }
        }
    }

    /**
     * Ids are typeIndex, a dash and index, then 0 for the body, 1 for the left wing and 2 for the
     * right wing: type 1, index 3 gives 1-30, 1-31 and 1-32.
     */
    fun buildParts(
        mb: ModelBuilder, materialBody: Material, materialWing: Material, attributes: Int,
        pBody: Array<FloatArray>,
        pWingLeft: Array<FloatArray>,
        pWingRight: Array<FloatArray>, typeIndex: Int, index: Int,
    ) {
        val part = "$typeIndex-$index"
        addPart(mb, materialBody, attributes, pBody, part + "0")
        addPart(mb, materialWing, attributes, pWingLeft, part + "1")
        addPart(mb, materialWing, attributes, pWingRight, part + "2")
    }

    fun update() {
        updateFlap()
        updateHeading()

        // Children 0 and 1 are the wings, in the order the ensemble attaches them; opposite angles
        // fold them symmetrically.
        node.getChild(0).rotation.setFromAxis(0f, 0f, 1f, -wingAngle)
        node.getChild(1).rotation.setFromAxis(0f, 0f, 1f, wingAngle)

        rollRotation.setFromAxis(1f, 0f, 0f, roll)
        pitchRotation.setFromAxis(0f, 1f, 0f, pitch)
        // mul overwrites pitchRotation with pitch × roll, so roll applies first; both are rebuilt
        // from angles on each call.
        node.rotation.set(pitchRotation.mul(rollRotation))

        offset.set(position)
        offset.y += swayOffset
        node.translation.set(offset)
    }

    fun setFlapAmplitude(amplitude: Float) {
        flapAmplitude = amplitude
    }

    /**
     * Reads the rotation written by update, so it must run after it. At delta 1 and speed 0.05,
     * position moves 0.05 units along the forward axis.
     */
    fun move(delta: Float) {
        // Update direction
        axisZ.set(up)
        node.rotation.transform(axisZ)

        // Update position
        val value = speed * delta
        currentSpeed = value

        position.x += axisZ.x * value
        position.y += axisZ.y * value
        position.z += axisZ.z * value
    }
}
