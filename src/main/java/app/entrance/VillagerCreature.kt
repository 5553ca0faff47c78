/*
 * Base script for villager creatures that adds command numbers 1000 and up to the general creature
 * script: skeleton and skin swaps, entering and leaving a house through a door sprite, and a path
 * walk that picks directional walk animations. applyCommand starts each command and doTick
 * advances it every frame, sending command 3 when it ends; both pass lower numbers to the base
 * class. All animations share one track, with a fixed time scale of 1.3 and a mix duration chosen
 * from the previous and next animation names.
 */
package app.entrance

import geom.Vector2
import easing.Interpolator
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineTrackEntry
import sprite.CreatureSprite

abstract class VillagerCreature(private val skinSource: CreatureConfig?, skelCreature: CreatureSprite) : CreatureScript(skelCreature) {
    private val speedScale = 1.5f
    private val baseTimeScale = 1.3f
    /**
     * Cast once at construction, so building the script fails if the actor's content is not a
     * SpineObject.
     */
    private val spineObject = actor.content as SpineObject
    /**
     * walkPhase 1 picks a walk animation, 2 waits for the track to end and 3 plays in reverse
     * until 0.3 s remain. turnState holds 3 while walking away at a steep angle and 4 otherwise.
     */
    private var walkPhase = 1
    private var turnState = 4

    override fun playAnimation(name: String, loop: Boolean, restart: Boolean): SpineTrackEntry {
        // Asking again for the running animation without restart keeps the current track. Commands
        // that swap skeletons clear the current name first so that this check does not skip the
        // new animation.
        if (name == currentAnimation() && !restart) return track()
        setTrack(spine().setAnimation(0, name, loop, restart))
        // currentAnimation() still names the previous animation here, so any move out of a
        // rotation blends over 0.3 s. walk_back and walk_face cut in with no blend, and everything
        // else blends over 0.9 s.
        val mix = when {
            currentAnimation().contains("rotation/rotation") -> 0.3f
            name.contains("walk_back") || name.contains("walk_face") -> 0f
            else -> 0.9f
        }
        track().setMixDuration(mix)
        track().setTimeScale(getTimeScale())
        setCurrentAnimation(name)
        return track()
    }

    override fun applyCommand(newCommand: Int, arg: Int) {
        // Commands below 1000 are handled by the base script
        if (newCommand < 1000) {
            super.applyCommand(newCommand, arg)
            return
        }
        // The previous command is kept so that the one-shot commands 1000, 1003 and 1004 can put
        // it back after their change.
        val prevCommand = command()
        setCommand(newCommand)
        setCommandArg(arg)
        when (command()) {
            1000 -> {
                setCurrentAnimation("")
                spine().setSkeleton("fisherman.skel")
                playAnimation("walk/walk")
                restoreCommand(prevCommand)
            }

            1001 -> {
                direction = 1
                // Bypasses playAnimation so the mix is 0.3 s whatever the names are. The door
                // plays its matching animation at the same time scale so that both stay in step.
                setTrack(spine().setAnimation(0, "home_in", false, false))
                track().setMixDuration(0.3f)
                track().setTimeScale(getTimeScale())
                val doorSpine = getDoorSpine()
                doorSpine?.setAnimation(0, "open_home_in", false, false)?.setTimeScale(getTimeScale())
            }

            1002 -> {
                direction = 2
                // Leaving the house starts with no blend, and the door's out animation runs
                // alongside it.
                setTrack(spine().getState().setAnimation(0, "home_out", false))
                track().setMixDuration(0f)
                track().setTimeScale(getTimeScale())
                val doorSpine = getDoorSpine()
                doorSpine?.setAnimation(0, "open_home_out", false, false)?.setTimeScale(getTimeScale())
            }

            1003 -> {
                setCurrentAnimation("")
                spine().setSkeleton("village2/man.skel")
                playAnimation("walk/walk")
                restoreCommand(prevCommand)
            }

            1004 -> {
                // Falls back to the "normal" skin when there is no config or the config gives no
                // skin.
                spineObject.getSkeleton().setSkin(skinSource?.skin() ?: "normal")
                restoreCommand(prevCommand)
            }

            1 -> {
                moveTo(Vector2(actor.worldX, actor.worldZ))
                walkPhase = 1
            }
        }
    }

    override fun doTick(deltaMs: Long) {
        if (command() < 1000) {
            super.doTick(deltaMs)
            return
        }
        val deltaSeconds = deltaMs * 0.001f
        when (command()) {
            1 -> {
                val position = Vector2(actor.worldX, actor.worldZ)
                val targetPoint = path().point(schedule().value()).position()
                val offset = targetPoint.minus(startPoint())
                // Projects the walked distance onto the segment from the start point to the
                // target, giving 0 at the start and 1 at the target. For example, start (0,0),
                // target (100,0) and position (50,10) give 5000/10000 = 0.5.
                val alignment = offset.dot(position.minus(startPoint())) / offset.dot(offset)
                val heading = blend(startPoint(), targetPoint).normalized()
                // Converts the heading angle from radians to degrees (180/π).
                val angleDegrees = heading.angle() * 57.295776f
                val prevTurnState = turnState
                turnState = if (!(heading.y > -0.1f) && !(angleDegrees < 11f)) {
                    3
                } else {
                    4
                }
                // Walking ends with command 3 once the projection reaches 1 or the segment is
                // shorter than 1e-6.
                if (!(alignment >= 1f) && !(offset.length() < 1.0E-6f)) {
                    walkBy(
                        targetPoint.minus(position).normalized().times(100f),
                        2f,
                        deltaSeconds
                    )
                    when (walkPhase) {
                        1 -> {
                            var animationName = if (this.direction == 1) "walk_normal" else "walk_flip"
                            if (command() == 1) {
                                // With heading.y above -0.1 the creature faces the viewer side.
                                // Below 11° it keeps the plain walk for its direction, below 33°
                                // it uses the 22° diagonal, below 67° the 45° diagonal, and
                                // walk_face above that. For example, 50° gives diagonal_walk_45.
                                if (heading.y > -0.1f) {
                                    if (!(angleDegrees < 11f)) {
                                        animationName = if (angleDegrees < 33f) {
                                            "walk/diagonal_walk_22"
                                        } else if (angleDegrees < 67f) {
                                            "walk/diagonal_walk_45"
                                        } else {
                                            "walk/walk_face"
                                        }
                                    }
                                    playAnimation(animationName)
                                } else if ((turnState == 3) && (prevTurnState == 4)) {
                                    playAnimation("rotation/rotation_22_to_from_22", false)
                                } else if ((currentAnimation() != "rotation/rotation_22_to_from_22") || track().isComplete()) {
                                    if (!(angleDegrees < 11f)) {
                                        animationName = if (angleDegrees < 33f) {
                                            "walk/diagonal_walk_from_22"
                                        } else if (angleDegrees < 67f) {
                                            "walk/diagonal_walk_from_45"
                                        } else {
                                            "walk/walk_back"
                                        }
                                    }
                                    playAnimation(animationName)
                                }
                            }
                        }

                        2 -> {
                            if (track().isComplete()) {
                                walkPhase = 3
                                // Replays the finished animation backwards at 1.5 times the base
                                // scale (1.95) with no blend, and restores the mirror for the
                                // current direction.
                                setTrack(spine().setAnimation(0, currentAnimation(), false, false))
                                track().setMixDuration(0f)
                                track().setReverse(true)
                                track().setTimeScale(getTimeScale() * speedScale)
                                spine().getSkeleton()
                                    .setScaleX(if (this.direction != 1) -1f else 1f)
                            }
                        }

                        3 -> {
                            if (track().getTrackRemainingTime() <= 0.3f) {
                                walkPhase = 1
                            }
                        }
                    }
                } else {
                    sendCommand(3)
                }
            }

            1000 -> sendCommand(3)

            1001 -> {
                // For the first second the track time serves as the lerp fraction toward path
                // point 2, so the creature reaches the point at 1 s. Path progress runs from the
                // easing of 1 down to the easing of 0.
                if (track().getTrackTime() <= 1f) {
                    val targetPoint = path().point(2).position()
                    val alpha = track().getTrackTime()
                    actor.worldX = Interpolator.lerp(actor.worldX, targetPoint.x, alpha)
                    actor.worldZ = Interpolator.lerp(actor.worldZ, targetPoint.y, alpha)
                    setPathProgress(easing().evaluate(1.0f - alpha))
                } else {
                    // After the first second the depth is pinned and the creature fades during the
                    // second before 6.433 s: fully opaque until 5.433 s, half at 5.933 s, and gone
                    // at 6.433 s.
                    actor.worldZ = 457f
                    spine().setAlpha(
                        1f - minOf(
                            (track().getTrackTime() - 6.4333334f + 1f) / 1f,
                            1f
                        )
                    )
                }
                if (track().isComplete()) {
                    sendCommand(3)
                }
            }

            1002 -> {
                // Fades in between 0.2 s and 0.7 s of track time, for example alpha 0.5 at 0.45 s;
                // after 1 s the depth is fixed at 455.
                spine().setAlpha(minOf((track().getTrackTime() - 0.2f) / 0.5f, 1f))
                if (track().getTrackTime() > 1f) {
                    actor.worldZ = 455f
                }
                if (track().isComplete()) {
                    sendCommand(3)
                }
            }

            else -> {
                super.doTick(deltaMs)
            }
        }
    }

    private fun getDoorSpine(): SpineObject? {
        // Returns null when no "door" child exists; a door child of another type makes the cast
        // throw.
        return (getDoorObject()?.content?.displayObject as SpineObject?)
    }

    private fun getDoorObject(): CreatureSprite? {
        return container().getChildByNameOrNull("door") as CreatureSprite?
    }

    protected fun getSpineObject(): SpineObject = spineObject

    /**
     * Fixed scale used for every track this script starts, including the door animations.
     */
    override fun getTimeScale(): Float = baseTimeScale
}
