/*
 * Runs a creature sprite through integer commands, one at a time. advance() takes the next command
 * while state is 3, and setCommand resets state to 0, so a lasting command holds the script until
 * doTick sets 3 again. Each tick steps the spine animation, then the current command, then
 * advance(). Subclasses add commands through runCommand, doTick and buildCommandQueue, and Path
 * holds the points that command 1 walks to.
 */
package app.entrance

import easing.Interpolator
import geom.Vector2
import geom.Vector3
import rs.lib.mp.gl.display.DisplayContainer
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.View
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineTrackEntry
import schedule.Schedule
import sprite.CreatureSprite

class PathPoint(private val x: Float, private val z: Float) {
    fun position() = Vector2(x, z)
}

/**
 * Points are looked up by list index, so point(i) throws for an index outside the list.
 */
class Path(val points: MutableList<PathPoint> = mutableListOf()) {
    fun point(i: Int) = points[i]
}

/**
 * Runs a creature's commands one after another: the next comes from the schedule, then from the
 * command queue, which buildCommandQueue() fills when it is empty. Commands below 1000 are these:
 * 1 walks to path point arg, 3 ends the current command, 4 waits arg ms, 5 ends the script.
 */
open class CreatureScript(val actor: CreatureSprite) {
    /**
     * 1 keeps the skeleton's x scale at 1, and any other value mirrors it through updateDirection.
     */
    var direction = 1
    var finished = false
        private set
    /** Told of each command taken from the schedule or the queue. */
    var onCommand: ((Int, Int) -> Unit)? = null
    private val path = Path()
    private val queue = mutableListOf<Pair<Int, Int>>()
    private val schedule = Schedule()
    private var command = 0
    private var arg = 0
    /**
     * 3 means the current command is done; starting at 3 lets the first advance() take a command
     * at once.
     */
    private var state = 3
    private lateinit var track: SpineTrackEntry
    private var animation = ""
    private var motion = "walk"
    private var moveSpeed: Float? = null
    private val velocity = Vector3(0f)
    private var start = Vector2(0f)
    private var target = Vector2(0f)
    private var timer = 0L
    private var pathProgress = 0f
    private var active = false
    private var ready = false

    open val runSpeedScale = 1f
    open val baseSpeed = 1f
    open val runSpeed = 200f
    open val walkSpeed = 100f
    open val turnSpeedScale = 1f
    open val blendSpeed = 2f

    fun start() {
        onReset()
        doStart()
    }

    open fun onReset() {}

    open fun doStart() = advance()

    open fun doFinish() {
        finished = true
    }

    fun tick(ms: Long) {
        if (finished) return
        spine().update(ms * .001f)
        doTick(ms)
        advance()
    }

    private fun advance() {
        // Looping lets commands that end at once, such as 3 or a 0 ms wait, be followed by the
        // next one in the same call.
        while (state == 3 && !finished) {
            val e = schedule.take()
            // A scheduled entry of kind 4 names a command and its arg; an entry of any other kind
            // becomes a wait of its value in ms.
            val (c, a) = when {
                e == null -> {
                    // The base routine is only command 5, so a script without its own queue
                    // finishes once its queue is empty.
                    if (queue.isEmpty()) buildCommandQueue()
                    queue.removeAt(0)
                }
                e.kind == 4 -> e.value to e.arg
                else -> 4 to e.value
            }
            onCommand?.invoke(c, a)
            applyCommand(c, a)
        }
    }

    open fun buildCommandQueue() {
        queue.add(5 to 0)
    }

    fun commandQueue() = queue
    fun schedule() = schedule

    fun command() = command
    fun setCommand(c: Int) {
        command = c
        state = 0
    }
    fun setCommandArg(a: Int) {
        arg = a
    }

    /** Hands control back to c without applying it again. */
    fun restoreCommand(c: Int) {
        command = c
    }
    fun setState(s: Int) {
        state = s
    }

    /**
     * Applies a command at once, outside advance(), so onCommand is not told of it.
     */
    fun sendCommand(c: Int, arg: Int = 0) = applyCommand(c, arg)
    open fun applyCommand(newCommand: Int, arg: Int) = runCommand(newCommand, arg)

    open fun runCommand(command: Int, arg: Int) {
        // setCommand sets state to 0 first; only the cases below may set it back to 3.
        setCommand(command)
        setCommandArg(arg)
        when (command) {
            1 -> {
                start = Vector2(actor.worldX, actor.worldZ)
                target = path.point(arg).position()
                // With the actor at x=100, a target at x=40 gives direction 1, and a target at
                // x=160 gives 2.
                direction = if (target.x < actor.worldX) 1 else 2
                updateDirection()
                playAnimation("${animationPrefix()}/default")
            }
            3 -> setState(3)
            4 -> {
                timer = arg.toLong()
                if (timer <= 0) setState(3)
            }
            5 -> doFinish()
        }
    }

    open fun doTick(deltaMs: Long) {
        when (command) {
            1 -> {
                val p = Vector2(actor.worldX, actor.worldZ)
                val d = target.minus(p)
                val step = currentSpeed() * deltaMs * .001f
                // At walkSpeed 100, a 16 ms tick gives a step of 1.6; once the remaining distance
                // is no longer than that, the actor snaps onto the target and never overshoots.
                if (d.length() <= step) {
                    moveTo(target)
                    setState(3)
                } else moveTo(p.plus(d.normalized().times(step)))
            }
            4 -> {
                timer -= deltaMs
                // A 500 ms wait with 16 ms ticks ends on the 32nd tick, when the timer reaches
                // -12.
                if (timer <= 0) setState(3)
            }
        }
    }

    fun spine(): SpineObject = actor.content
    fun track() = track
    fun setTrack(e: SpineTrackEntry) {
        track = e
    }
    fun currentAnimation() = animation
    fun setCurrentAnimation(name: String) {
        animation = name
    }

    /** Plays on the main track, spine track 0. */
    open fun playAnimation(name: String, loop: Boolean = true, restart: Boolean = false): SpineTrackEntry {
        val e = spine().setAnimation(0, name, loop, restart)
        // The mix is taken from the outgoing animation name, so it is read before animation is
        // overwritten.
        e.setMixDuration(getMixDuration(animation, name))
        e.setTimeScale(getTimeScale())
        animation = name
        track = e
        return e
    }

    fun queueAnimation(name: String, loop: Boolean) = playAnimation(name, loop, true)

    /** Layer i is spine track i + 1, above the main track. */
    fun playOnTrack(layer: Int, name: String, loop: Boolean, restart: Boolean): SpineTrackEntry =
        spine().setAnimation(layer + 1, name, loop, restart).also { it.setMixDuration(getMixDuration(animation, name)) }

    fun clearTrack(layer: Int) = spine().state.clearTrack(layer + 1)

    open fun getMixDuration(cur: String, next: String) = .2f
    open fun getTimeScale() = 1f
    open fun getPauseLength() = 0f

    fun updateDirection() = spine().skeleton.setScaleX(if (direction == 1) 1f else -1f)

    fun setMotion(m: String) {
        motion = m
    }
    fun animationPrefix() = motion
    fun setMoveSpeed(s: Float) {
        moveSpeed = s
    }
    fun currentSpeed() = moveSpeed ?: walkSpeed
    fun speedFactor() = if (motion == "run") baseSpeed * runSpeedScale else baseSpeed

    fun velocity() = velocity
    fun setAngularVelocity(v: Vector3) = velocity.setTo(v)

    /** Blends the velocity toward v at the given rate and moves the actor by it. */
    fun walkBy(v: Vector2, blend: Float, dt: Float) {
        // The blend factor is capped at 1: with blend 2 and dt 0.25 the velocity moves halfway to
        // v, and with dt 0.5 or more it becomes v.
        velocity.setTo(velocity.plus(v.minus(velocity).times(minOf(1f, blend * dt))))
        moveTo(Vector2(actor.worldX + velocity.x * dt, actor.worldZ + velocity.y * dt))
    }
    fun turnTo(v: Vector3, blend: Float, dt: Float) = walkBy(v, blend * turnSpeedScale, dt)
    fun moveTo(p: Vector2) {
        actor.worldX = p.x
        actor.worldZ = p.y
    }

    fun toLocal(v: Vector2) = v.unit()
    fun toWorld(v: Vector2) = v.unit()
    fun startPoint() = start
    /** The way from a to b. */
    fun blend(a: Vector2, b: Vector2) = b.minus(a)
    fun easing() = Interpolator

    fun path() = path
    fun setPathProgress(p: Float) {
        pathProgress = p
    }
    fun setTimer(t: Long) {
        timer = t
    }
    fun timer() = timer
    fun setActive(b: Boolean) {
        active = b
    }
    fun setReady(b: Boolean) {
        ready = b
    }

    fun container(): DisplayContainer = actor.parent
    /**
     * Starts at the actor itself and climbs through the parents; first() throws when no View is
     * found.
     */
    fun view() = generateSequence<DisplayObject>(actor) { it.parent }.filterIsInstance<View>().first()
}
