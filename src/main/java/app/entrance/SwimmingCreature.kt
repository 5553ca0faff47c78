/*
 * Drives a creature through a scripted swim by adding commands numbered 2000 and up to the walking
 * script, and passing lower numbers and their ticks to the base class. doStart queues the whole
 * routine as schedule events up front, then hands control to the base start. doTick later advances
 * each swim state by watching its animation track, timer or position, and sends command 4 when the
 * state is done. Two named sibling sprites in the container, a one-shot splash and a looping
 * splash, are positioned and shown alongside the creature.
 */
package app.entrance

import core.AppContext
import random.RandomFactory
import rs.lib.mp.spine.SpineObject
import schedule.ScheduledEvent
import sprite.CreatureSprite
import kotlin.math.sign

class SwimmingCreature(config: CreatureConfig?, obj: CreatureSprite) : WalkingCreature(config, obj) {
    /**
     * Length of the first wait queued by doStart; it is reset to 0 once the routine has been
     * queued.
     */
    private var pendingDelay = 0
    private var swimEndX = 0.0f
    /**
     * Signed swim length taken from the 2003 argument; its sign picks the swim direction in doTick
     * and which end test applies.
     */
    private var swimDistance = 0.0f

    override fun applyCommand(newCommand: Int, arg: Int) {
        if (newCommand < 2000) {
            super.applyCommand(newCommand, arg)
            return
        }
        when (newCommand) {
            2000 -> {
                playAnimation("swimming/jump_water", false)
                setCommand(newCommand)
            }

            2001 -> {
                // Argument 1 gives direction 2 and a mirrored skeleton (scaleX -1); any other
                // argument gives direction 1 and scaleX 1. doStart pairs arg 1 with the 380 swim
                // and arg 0 with the -380 swim.
                direction = if (arg == 1) 2 else 1
                spine().getSkeleton()
                    .setScaleX(if (direction == 1) 1f else -1f)
                playAnimation("swimming/float", false)
                setCommand(newCommand)
            }

            2002 -> {
                // The argument is the idle time in milliseconds, which doTick counts down.
                setTimer(arg.toLong())
                playAnimation("swimming/idle", true)
                setCommand(newCommand)
            }

            2003 -> {
                // swimEndX is the current X plus the signed distance. For example, from X = 100
                // with arg -380, swimming stops once X ≤ -280.
                swimDistance = arg.toFloat()
                swimEndX = actor.worldX + swimDistance
                playAnimation("swimming/swim", true)
                setCommand(newCommand)
                // Each swim restarts the looping splash at half alpha and makes it visible.
                getSplashLoopSpine()?.setAnimation(0, "animation", true, false)
                getSplashLoopSpine()?.setAlpha(0.5f)
                getSplashLoopSpine()?.setVisible(true)
            }

            2004 -> {
                playAnimation("swimming/dive", false)
                setCommand(newCommand)
            }

            2005 -> {
                playAnimation("swimming/get_out_of_water", false)
                setCommand(newCommand)
            }
        }
    }

    override fun doFinish() {
        super.doFinish()
        // Hiding the looping splash here keeps it off screen even when the script finishes
        // mid-swim.
        getSplashLoopSpine()?.setVisible(false)
    }

    override fun doStart() {
        // The creature starts invisible (alpha 0) at the X of path point 2, two units further
        // along Z.
        val targetPoint = path().point(2).position()

        actor.worldX = targetPoint.x
        actor.worldZ = targetPoint.y + 2f
        spine().setAlpha(0.0f)
        val random = RandomFactory.create(AppContext.current())
        val kindWait = 5
        val kindCommand = 4
        // Events run in the order added: the wait, commands 12, 14 and 8, command 1 with arg 18,
        // then the jump into the water.
        schedule().add(ScheduledEvent(kindWait, pendingDelay, 0))
        schedule().add(ScheduledEvent(kindCommand, 12, 0))
        schedule().add(ScheduledEvent(kindCommand, 14, 0))
        schedule().add(ScheduledEvent(kindCommand, 8, 0))
        schedule().add(ScheduledEvent(kindCommand, 1, 18))
        schedule().add(ScheduledEvent(kindCommand, 2000, 0))
        // Each loop swims 380 units one way and 380 units back, with a random wait and a random
        // idle before each swim, so the creature ends each loop near where it started it.
        val loops = random.nextInt(1, 3)
        for (i in 0 until loops) {
            schedule().add(ScheduledEvent(kindWait, random.nextInt(3000, 5000), 0))
            schedule().add(ScheduledEvent(kindCommand, 2001, 1))
            schedule().add(ScheduledEvent(kindCommand, 2002, random.nextInt(1000, 5000)))
            schedule().add(ScheduledEvent(kindCommand, 2003, 380))
            schedule().add(ScheduledEvent(kindCommand, 2004, 0))
            schedule().add(ScheduledEvent(kindWait, random.nextInt(3000, 5000), 0))
            schedule().add(ScheduledEvent(kindCommand, 2001, 0))
            schedule().add(ScheduledEvent(kindCommand, 2002, random.nextInt(1000, 5000)))
            schedule().add(ScheduledEvent(kindCommand, 2003, -380))
            schedule().add(ScheduledEvent(kindCommand, 2004, 0))
        }
        // Closing sequence: a short wait, a float facing the unmirrored way, the climb out, then
        // commands 1 (arg 2), 7 and 13.
        schedule().add(ScheduledEvent(kindWait, 500, 0))
        schedule().add(ScheduledEvent(kindCommand, 2001, 0))
        schedule().add(ScheduledEvent(kindCommand, 2005, 0))
        schedule().add(ScheduledEvent(kindCommand, 1, 2))
        schedule().add(ScheduledEvent(kindCommand, 7, 0))
        schedule().add(ScheduledEvent(kindCommand, 13, 0))
        // The base start runs after the queue is filled, and pendingDelay is cleared only
        // afterwards, so the first wait has already taken its value.
        super.doStart()
        pendingDelay = 0
    }

    override fun doTick(deltaMs: Long) {
        if (command() < 2000) {
            super.doTick(deltaMs)
            return
        }
        val deltaSeconds = deltaMs * 0.001f
        when (command()) {
            2000 -> {
                if (track().isComplete()) {
                    // The jump lands 105 units further along X; the one-shot splash is moved to
                    // that landing point and played once.
                    actor.worldX = actor.worldX + 105f
                    sendCommand(4)
                    getSplashObject()?.worldX = actor.worldX
                    getSplashObject()?.worldZ = actor.worldZ
                    getSplashSpine()?.setAnimation(0, "animation", false, false)
                }
            }

            2001 -> {
                if (track().isComplete()) {
                    sendCommand(4)
                }
            }

            2002 -> {
                // At most 50 ms comes off per tick, so a long frame shortens the idle by no more
                // than 50 ms. For example, a 200 ms tick lowers the timer from 1000 to 950.
                setTimer(timer() - minOf(50L, deltaMs))
                if (timer() <= 0) {
                    sendCommand(4)
                }
            }

            2003 -> {
                // Moves 50 units per second toward the sign of swimDistance, so a 380-unit swim
                // takes about 7.6 s; the looping splash follows the creature.
                actor.worldX =
                    actor.worldX + (sign(
                        swimDistance
                    ) * deltaSeconds) * 50f
                getSplashLoopObject()?.worldX = actor.worldX
                getSplashLoopObject()?.worldZ = actor.worldZ
                // Compared by direction because a single tick can step past swimEndX.
                if ((swimDistance > 0f) && (actor.worldX >= swimEndX)) {
                    sendCommand(4)
                    getSplashLoopSpine()?.setVisible(false)
                } else if ((swimDistance < 0f) && (actor.worldX <= swimEndX)) {
                    sendCommand(4)
                    getSplashLoopSpine()?.setAlpha(0f)
                }
            }

            2004 -> {
                if (track().isComplete()) {
                    sendCommand(4)
                }
            }

            2005 -> {
                // Climbing out drifts the creature toward lower X at 33 units per second until the
                // animation ends.
                actor.worldX = actor.worldX - (deltaSeconds * 33f)
                if (track().isComplete()) {
                    sendCommand(4)
                }
            }
        }
    }

    override fun getMixDuration(cur: String, next: String): Float {
        // Floating cuts in with no blend and swimming blends over 0.5 s; every other pair uses the
        // base mix.
        if (next == "swimming/float") return 0.0f
        if (next == "swimming/swim") return 0.5f
        return super.getMixDuration(cur, next)
    }

    /**
     * Both splash lookups return null when the named child is missing or of another type, and
     * callers then skip the splash through safe calls.
     */
    private fun getSplashSpine(): SpineObject? {
        return (getSplashObject()?.content?.displayObject as? SpineObject)
    }

    private fun getSplashObject(): CreatureSprite? {
        return container().getChildByNameOrNull("splash") as? CreatureSprite
    }

    private fun getSplashLoopSpine(): SpineObject? {
        return (getSplashLoopObject()?.content?.displayObject as? SpineObject)
    }

    private fun getSplashLoopObject(): CreatureSprite? {
        return container().getChildByNameOrNull("splash_loop") as? CreatureSprite
    }

    override fun onReset() {
    }
}
