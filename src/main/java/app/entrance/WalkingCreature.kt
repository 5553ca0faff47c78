/*
 * Adds ground commands on top of CreatureScript; each one sets itself as the current command
 * before acting, and unknown commands fall through to the base class. Commands 8 and 14 end in the
 * same call, while 7, 12 and 13 end from doTick.
 */
package app.entrance

import sprite.CreatureSprite

/** A creature that walks on the ground: 7 idles once, 8 sets walking, 12 fades in, 13 fades out, 14 faces the water (+x). */
open class WalkingCreature(val config: CreatureConfig?, sprite: CreatureSprite) : CreatureScript(sprite) {
    override fun runCommand(command: Int, arg: Int) {
        when (command) {
            7 -> {
                setCommand(7)
                playAnimation("idle", false, true)
            }
            8 -> {
                setCommand(8)
                setMotion("walk")
                setMoveSpeed(walkSpeed)
                setState(3)
            }
            14 -> {
                setCommand(14)
                direction = 2
                updateDirection()
                setState(3)
            }
            12, 13 -> setCommand(command)
            else -> super.runCommand(command, arg)
        }
    }

    override fun doTick(deltaMs: Long) {
        when (command()) {
            // Idle ends when the one-shot animation's track entry completes.
            7 -> if (track().isComplete()) setState(3)
            12, 13 -> {
                val to = if (command() == 12) 1f else 0f
                val step = deltaMs / 500f
                // Alpha moves by at most 1/500 per ms: a 16 ms tick changes it by 0.032, and the
                // clamp lands it exactly on the target, so the equality check can end the fade.
                val alpha = spine().alpha + (to - spine().alpha).coerceIn(-step, step)
                spine().alpha = alpha
                if (alpha == to) setState(3)
            }
            else -> super.doTick(deltaMs)
        }
    }
}
