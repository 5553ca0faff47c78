/*
 * Drives a dog sprite through a scripted entrance followed by a random stroll, by filling the
 * inherited command queue with (command, argument) pairs. doStart hides the sprite, queues command
 * 4 with variant, adds one of five randomly chosen entrances, then hands over to the base class.
 * buildCommandQueue queues a run-to-walk change, five to nine planStep moves with optional idle
 * commands, and a final exit run. runCommand starts each command: numbers below 1000 go to
 * CreatureScript, and the rest pick animations and set up motion here. doTick then moves the actor
 * each frame until the command's track completes and setState(3) is called. The scripted entrance
 * commands share trackDuration, runTime and startPosition, so each resets them before queuing
 * tracks, and doTick reads them afterwards.
 */
package app.entrance

import core.AppContext
import sprite.CreatureSprite
import easing.Interpolator
import geom.Vector2
import geom.Vector3
import kotlin.random.Random
import rs.lib.mp.pixi.Point
import rs.lib.mp.spine.SpineTrackEntry
import util.WeightedPicker

// Dog creature script: an entrance run, then random walks between poses mixed with idle animations.
// Commands below 1000 are handled by CreatureScript, commands from 1000 on are handled here.
class DogEntranceScript(skelCreature: CreatureSprite) : CreatureScript(skelCreature) {

    /**
     * Copied into the argument of the command 4 that doStart queues first, so setVariant must be
     * called before start to take effect.
     */
    private var variant = 0

    /** Argument of the first queued command (4). */
    fun setVariant(value: Int) {
        variant = value
    }

    /**
     * Sum of the remaining times of the tracks queued through playTrack since the last reset; the
     * entrance commands divide elapsed time by it to get their progress.
     */
    private var trackDuration = 0f
    /**
     * Seconds spent in the current entrance command, advanced by dt in doTick.
     */
    private var runTime = 0f
    /**
     * Switches poseIndices to the second pose set; only doStart's fifth entrance sets it, and
     * buildCommandQueue then ends with a different exit.
     */
    private var reversed = false
    /**
     * Local-space start of the curved moves in commands 1002, 1004, 1020 and 1021.
     */
    private var startPosition = Vector2(0f)

    /**
     * End points of the two entrance runs (1002 uses the left one, 1020 the right); they are
     * passed through toLocal like path positions before use.
     */
    private val leftTarget = Vector2(-261f, 390f)
    private val rightTarget = Vector2(154f, 390f)

    override val runSpeedScale = 1f
    override val baseSpeed = 1f
    /**
     * runSpeed and walkSpeed are handed to setMoveSpeed when the motion switches; walkSpeed is
     * also what getPauseLength returns near the end of shaking off.
     */
    override val runSpeed = 220f
    override val walkSpeed = 100f
    override val turnSpeedScale = 1f
    /**
     * Blend factor passed to walkBy while an idle pose drifts; 4 is used instead when there is no
     * drift.
     */
    override val blendSpeed = 2f

    /**
     * Path point numbers of the five stroll poses; planStep faces 2 when moving to a higher array
     * index and 1 for a lower one. As a getter, it follows reversed on every read.
     */
    private val poseIndices: Array<Int> get() {
        return if (reversed) {
            arrayOf(15, 11, 29, 30, 31)
        } else {
            arrayOf(5, 0, 23, 1, 21)
        }
    }

    /** Picks the next pose index, queues an optional idle and the walk to that pose; returns the new index and facing */
    private fun planStep(index: Int, facing: Int, random: Random): Pair<Int, Int> {
        // Starts equal to index, so each loop below draws at least once and redraws until its
        // condition fails.
        var newIndex = index
        when {
            // Keeps the current facing while there is room: facing 2 at index 1 redraws until 2, 3
            // or 4 comes up. Only at an end of the array may it jump to any index but the current
            // one.
            facing == 2 && index < poseIndices.size - 1 -> while (newIndex <= index) newIndex = random.nextInt(poseIndices.size)
            facing == 1 && index > 0 -> while (newIndex >= index) newIndex = random.nextInt(poseIndices.size)
            else -> while (newIndex == index) newIndex = random.nextInt(poseIndices.size)
        }
        // For example, going from index 3 to 1 gives facing 1; if facing was 2, a turn (1000) is
        // queued before the idle and the walk.
        val newFacing = if (newIndex > index) 2 else 1
        if (newFacing != facing) {
            commandQueue().add(Pair(1000, 0))
        }
        // Chooses what the dog does before walking on: the first number of each pair is its weight
        // (the weights total 9.75), and the second is the value matched below.
        when (WeightedPicker(arrayOf(
            Pair(2f, 0), Pair(1f, 1), Pair(1.5f, 2),
            Pair(0.75f, 3), Pair(0.5f, 4), Pair(.5f, 5), Pair(1f, 6), Pair(1f, 7), Pair(1.5f, 8))).pick()) {

            0 -> {
                // walking only
            }

            // Sit, scratch, then get up, with a command 4 carrying a random argument between each
            // step; nextInt's upper bound is exclusive, so these run from 100 to 4999 and from 100
            // to 3999.
            1 -> {
                commandQueue().add(Pair(1009, 0))
                commandQueue().add(Pair(4, random.nextInt(100, 5000)))
                commandQueue().add(Pair(1010, 0))
                commandQueue().add(Pair(4, random.nextInt(100, 4000)))
                commandQueue().add(Pair(1011, 0))
            }
            // Sit, lie down and get up, with command 4 arguments drawn below 3000 and below 8000.
            2 -> {
                commandQueue().add(Pair(1009, 0))
                commandQueue().add(Pair(4, random.nextInt(100, 3000)))
                commandQueue().add(Pair(1018, 0))
                commandQueue().add(Pair(4, random.nextInt(100, 8000)))
                commandQueue().add(Pair(1011, 0))
            }
            3 -> {
                // 0 queues digging start alone, 1 queues digging active alone, and 2 queues both
                // in that order.
                val t = random.nextInt(3)
                if (t == 0) {
                    commandQueue().add(Pair(1015, 0))
                } else if (t == 1) {
                    commandQueue().add(Pair(1016, 0))
                } else if (t == 2) {
                    commandQueue().add(Pair(1015, 0))
                    commandQueue().add(Pair(1016, 0))
                }
            }
            // Sit, howl, then get up.
            4 -> {
                commandQueue().add(Pair(1009, 0))
                commandQueue().add(Pair(4, random.nextInt(100, 5000)))
                commandQueue().add(Pair(1017, 0))
                commandQueue().add(Pair(4, random.nextInt(100, 4000)))
                commandQueue().add(Pair(1011, 0))
            }
            5 -> {
                commandQueue().add(Pair(1022, 0))
            }
            6 -> {
                commandQueue().add(Pair(1024, 0))
            }
            7 -> {
                commandQueue().add(Pair(1023, 0))
            }
            // Sit only, with a longer command 4 argument of 5000 to 7999, then get up.
            8 -> {
                commandQueue().add(Pair(1009, 0))
                commandQueue().add(Pair(4, random.nextInt(5000, 8000)))
                commandQueue().add(Pair(1011, 0))
            }
        }
        // The walk comes after any turn and idle queued above, so the idle plays at the old pose;
        // the argument is the path point, not the array index.
        commandQueue().add(Pair(1, poseIndices[newIndex]))
        return Pair(newIndex, newFacing)
    }

    override fun buildCommandQueue() {
        // Seeded from AppContext.now(), so two builds with the same value produce the same stroll.
        val random = Random(AppContext.now())
        // Local copy read once; reversed does not change inside this method.
        val poseIndices = poseIndices
        // The first queued step switches from run to walk; every entrance branch in doStart sets
        // the motion to run.
        commandQueue().add(Pair(1005, 0))
        // Five to nine steps, since the upper bound is exclusive.
        val numSteps = random.nextInt(5, 10)
        // The stroll starts at array index 1 facing 2, so the first step moves to index 2, 3 or 4.
        var index = 1
        var direction = 2
        for (i in 0 until numSteps) {
            val p = planStep(index, direction, random)
            index = p.first
            direction = p.second
        }
        // Reversed exit: the dog first turns if it faces 1, so doTick flips it to 2 before the run
        // to point 32.
        if (reversed) {
            if (direction == 1) {
                commandQueue().add(Pair(1000, 0))
            }
            commandQueue().add(Pair(1006, 0))
            commandQueue().add(Pair(1, 32))
        } else {
            // Normal exit: the dog runs on in its current facing, passing the last pose on that
            // side (index 4 or 0) unless it is already there, and ends at point 22 or 24.
            commandQueue().add(Pair(1006, 0))
            if (direction == 2) {
                // For example, ending at index 2 facing 2 queues poseIndices[4] (point 21), then
                // point 22.
                if (index < 4) {
                    commandQueue().add(Pair(1, poseIndices[4]))
                }
                commandQueue().add(Pair(1, 22))
            } else {
                if (index > 0) {
                    commandQueue().add(Pair(1, poseIndices[0]))
                }
                commandQueue().add(Pair(1, 24))
            }
        }
        // Queued last, after the exit walk.
        commandQueue().add(Pair(5, 0))
    }

    /**
     * Picks one of two tail loops and one of two head loops at random and plays them on tracks 0
     * and 1.
     */
    private fun playRandomWalkTracks() {
        // getMixDuration blends these names in with 0.5.
        val tailTracks = listOf("walk/tail_1", "walk/tail_2")
        val headTracks = listOf("walk/head_1", "walk/head_2")
        playOnTrack(0, tailTracks.random(Random), true, false)
        playOnTrack(1, headTracks.random(Random), true, false)
    }

    override fun runCommand(command: Int, arg: Int) {
        // Base commands run unchanged; after a command 1 starts, fresh tail and head loops are
        // layered on.
        if (command < 1000) {
            super.runCommand(command, arg)
            if (command == 1) {
                playRandomWalkTracks()
            }
            return
        }

        // Stored so that doTick's switch, which reads command(), follows the same command.
        setCommand(command)
        setCommandArg(arg)

        when (command()) {

            // turn
            1000 -> {
                // Shows the sprite, queues the turn animation under the current prefix and clears
                // both layered loop tracks; doTick flips direction once it completes.
                spine().setAlpha(1f)
                queueAnimation("${animationPrefix()}/turn", false)
                clearTrack(0)
                clearTrack(1)
            }

            // entrance run from pose 10
            1002 -> {
                // Teleports to path point 10, facing 2 and running; the sprite is made visible
                // here because doStart hid it.
                val pos0 = path().point(10).position()
                actor.setWorldX(pos0.x)
                actor.setWorldZ(pos0.y)
                direction = 2
                updateDirection()
                setMotion("run")
                setMoveSpeed(runSpeed)
                spine().setAlpha(1f)

                // Must be zeroed before the playTrack calls, which add up the lengths of the
                // queued tracks.
                trackDuration = 0f
                runTime = 0f

                // Fixed sequence: start run, five run cycles, end run, eight walking cycles, then
                // the turn start; its summed length sets how long the move lasts.
                playTrack("entrance_script/start_run", 0)
                for (j in 0 until 5) {
                    playTrack("entrance_script/run", 0)
                }
                playTrack("entrance_script/end_run", 0)
                for (j in 0 until 8) {
                    playTrack("entrance_script/walking", 0)
                }
                playTrack("entrance_script/turn_walking_start", 0)

                val startPos = path().point(10).position()
                startPosition = toLocal(startPos)
                val targetPos = toLocal(leftTarget)

                // Displacement divided by the real duration (track time over speedFactor): 300
                // units over 6 s of track at speedFactor 1.5 gives 75 units per second. This must
                // come after all playTrack calls; with trackDuration still 0, the divisor would be
                // 0.
                velocity().setTo(targetPos.minus(startPosition).div(trackDuration / speedFactor()))
            }

            // passive movement
            1003 -> {
                // Adds only one track, so progress for this command depends on that length alone;
                // the actor is not moved.
                runTime = 0f
                trackDuration = 0f
                playTrack("entrance_script/turn_walking_passive_movement", 1)
            }

            // turn and walk to pose 0
            1004 -> {
                trackDuration = 0f
                runTime = 0f

                // Starts from wherever the previous command left the actor.
                val startPos = Vector2(actor.worldX, actor.worldZ)
                startPosition = toLocal(startPos)

                // Two tracks are summed into trackDuration; doTick curves the actor to path point
                // 0 over that time.
                playTrack("entrance_script/turn_walking_end", 2)
                playTrack("entrance_script/turn_start_run_profile", 2)
            }

            // run -> walk transition
            1005 -> {
                // Plays the run ending, clears track 1 and switches to walk speed; doTick moves
                // the actor at that speed until track() reports complete.
                playAnimation("run/end", false, true)
                clearTrack(1)
                setMotion("walk")
                setMoveSpeed(walkSpeed)
            }

            // walk -> run transition
            1006 -> {
                spine().setAlpha(1f)
                setMotion("run")
                setMoveSpeed(runSpeed)
                playAnimation("run/start", false, true)
                clearTrack(1)
            }

            // jump
            1007 -> {
                playAnimation("jump/default", false, true)
                clearTrack(1)
            }

            // peeing
            1008 -> {
                // Each idle command below plays one animation and clears track 1; doTick drifts
                // the actor by getPauseLength and ends the command once track() reports complete.
                playAnimation("idle/peeing", false, true)
                clearTrack(1)
            }

            // sitting still
            1009 -> {
                playAnimation("idle/seat", false, true)
                // Sitting also restarts random tail and head loops, before track 1 is cleared.
                playRandomWalkTracks()
                clearTrack(1)
            }

            // scratching behind his ear
            1010 -> {
                playAnimation("idle/scratching_behind_the_ear", false, true)
                clearTrack(1)
            }

            // get up
            1011 -> {
                // Angular velocity is zeroed for getting up, be friends, howling and lying down,
                // clearing the value set at the end of 1004 and 1021.
                setAngularVelocity(Vector3(0f))
                playAnimation("idle/getting_up", false, true)
                clearTrack(1)
            }

            // be friends
            1014 -> {
                setAngularVelocity(Vector3(0f))
                playAnimation("idle/be_friends", false, true)
                clearTrack(1)
            }

            // digging start
            1015 -> {
                playAnimation("idle/digs", false, true)
                clearTrack(1)
            }

            // digging active
            1016 -> {
                playAnimation("idle/digs_active", false, true)
                clearTrack(1)
            }

            // howling
            1017 -> {
                setAngularVelocity(Vector3(0f))
                playAnimation("idle/howls", false, true)
                clearTrack(1)
            }

            // lie down
            1018 -> {
                setAngularVelocity(Vector3(0f))
                playAnimation("idle/lie_down", false, true)
                clearTrack(1)
            }

            // walking on hind legs
            1019 -> {
                playAnimation("idle/walking_on_hind_legs", false, true)
                clearTrack(1)
            }

            // entrance run from pose 11
            1020 -> {
                // Mirror of 1002: starts 150 units left of path point 11, facing 1, and ends at
                // rightTarget.
                val pos1 = path().point(11).position().minus(Vector2(150f, 0f))
                actor.setWorldX(pos1.x)
                actor.setWorldZ(pos1.y)
                direction = 1
                updateDirection()
                setMotion("run")
                setMoveSpeed(runSpeed)
                spine().setAlpha(1f)

                trackDuration = 0f
                runTime = 0f

                playTrack("entrance_script/start_run", 0)

                for (j in 0 until 5) {
                    playTrack("entrance_script/run", 0)
                }

                playTrack("entrance_script/end_run", 0)


                for (j in 0 until 8) {
                    playTrack("entrance_script/walking", 0)
                }

                playTrack("entrance_script/turn_walking_start", 0)

                // pos1 is reused, so the curve starts exactly where the actor was teleported.
                startPosition = toLocal(pos1)
                val targetPos = toLocal(rightTarget)

                // Same velocity formula as in 1002, again only meaningful after all playTrack
                // calls.
                velocity().setTo(targetPos.minus(startPosition).div(trackDuration / speedFactor()))
            }

            // turn and walk to pose 23
            1021 -> {
                // Mirror of 1004, curving to path point 23 instead of 0.
                trackDuration = 0f
                runTime = 0f

                val startPos = Vector2(actor.worldX, actor.worldZ)
                startPosition = toLocal(startPos)

                playTrack("entrance_script/turn_walking_end", 2)
                playTrack("entrance_script/turn_start_run_profile", 2)
            }

            // barks
            1022 -> {
                playAnimation("idle/barks", false, true)
                clearTrack(1)
            }

            // shakes off
            1023 -> {
                playAnimation("idle/shakes_off", false, true)
                clearTrack(1)
            }

            // sniffing
            1024 -> {
                playAnimation("idle/sniffing", false, true)
                clearTrack(1)
            }

        }
    }

    override fun doStart() {
        // Hides the sprite with alpha 0; commands 1000, 1002, 1006 and 1020 set alpha back to 1.
        setActive(true)
        setReady(false)

        spine().state.clearTracks()
        spine().skeleton.setSkin("")
        spine().setAlpha(0f)

        commandQueue().clear()

        // Command 4 with variant is always the first queued command.
        commandQueue().add(Pair(4, variant))

        val random = Random(AppContext.now())
        // Five entrances, one drawn at random: 0 and 1 are the scripted curved runs from points 10
        // and 11, while 2 to 4 run in from a screen edge.
        when (random.nextInt(5)) {
            0 -> {
                commandQueue().add(Pair(1002, 0))
                commandQueue().add(Pair(1003, 0))
                commandQueue().add(Pair(1004, 0))
            }

            1 -> {
                commandQueue().add(Pair(1020, 0))
                commandQueue().add(Pair(1003, 0))
                commandQueue().add(Pair(1021, 0))
                // After entrance 1, the dog walks to point 5 and turns.
                commandQueue().add(Pair(1, 5))
                commandQueue().add(Pair(1000, 0))
            }

            2 -> {
                // start beyond the right screen edge
                val screenEdge = Point(view().context.renderer.getWidth(), 0f)

                val startPos = path().point(0).position()

                // Depth is taken from path point 24.
                actor.setWorldZ(path().point(24).position().y)

                val localEdge = container().globalToLocal(screenEdge, screenEdge)
                actor.setScreenX(localEdge.x)

                // Pushes the actor 100 units past the edge, then to at least point 0's x: an edge
                // at 900 becomes 1000, but with point 0 at 1100 it becomes 1100.
                actor.setWorldX(actor.worldX + 100f)
                actor.setWorldX(Math.max(actor.worldX, startPos.x))

                direction = 2
                updateDirection()
                setMotion("run")
                setMoveSpeed(runSpeed)
                commandQueue().add(Pair(1, 5))
                commandQueue().add(Pair(1000, 0))
            }

            3 -> {
                // start beyond the left screen edge
                val screenEdge = Point(0f, 0f)

                val startPos = path().point(1).position()

                actor.setWorldZ(path().point(24).position().y)

                val localEdge = container().globalToLocal(screenEdge, screenEdge)
                actor.setScreenX(localEdge.x)

                actor.setWorldX(actor.worldX - 100f)
                actor.setWorldX(Math.min(actor.worldX, startPos.x))

                direction = 1
                updateDirection()
                setMotion("run")
                setMoveSpeed(runSpeed)
                // component1 and component2 are poseIndices[0] and [1] as read at this moment,
                // giving walk, turn, walk, turn.
                commandQueue().add(Pair(1, poseIndices.component1()))
                commandQueue().add(Pair(1000, 0))
                commandQueue().add(Pair(1, poseIndices.component2()))
                commandQueue().add(Pair(1000, 0))
            }

            4 -> {
                // Set before any poseIndices read below, so this branch and the later
                // buildCommandQueue use the reversed set: here the start x comes from point 11 and
                // the depth from point 31.
                reversed = true

                // start beyond the right screen edge
                val screenEdge = Point(view().context.renderer.getWidth(), 0f)

                val startPos = path().point(poseIndices[1]).position()

                actor.setWorldZ(path().point(poseIndices[4]).position().y)

                val localEdge = container().globalToLocal(screenEdge, screenEdge)
                actor.setScreenX(localEdge.x)

                actor.setWorldX(actor.worldX + 100f)
                actor.setWorldX(Math.max(actor.worldX, startPos.x))

                direction = 2
                updateDirection()
                setMotion("run")
                setMoveSpeed(runSpeed)
                // Walks to point 15, then turns.
                commandQueue().add(Pair(1, poseIndices[0]))
                commandQueue().add(Pair(1000, 0))
            }
        }
        // Called last, after the queue and starting pose are prepared.
        super.doStart()
    }

    /**
     * @param millis milliseconds passed
     */
    override fun doTick(millis: Long) {

        // Base commands are ticked by CreatureScript only.
        if (command() < 1000) {
            super.doTick(millis)
            return
        }

        // For example, 16 ms gives 0.016 s.
        val dt = millis * .001f // MS to S conversion

        when (command()) {

            // turn
            1000 -> {
                // Calls turnTo with a zero vector and rate 4 each tick until the turn track
                // completes, then flips facing between 1 and 2 and ends the command.
                turnTo(Vector3(0f), 4f, dt)
                if (track().isComplete()) {
                    direction = if (direction == 2) 1 else 2
                    updateDirection()
                    setState(3)
                }
            }

            // entrance run from pose 10
            1002 -> {
                runTime += dt

                // Progress is the fraction of the summed track time played, scaled by speedFactor:
                // 3 s into a 6 s total at speedFactor 1 passes 0.5 to smooth.
                val smooth = Interpolator.smooth(runTime * speedFactor() / trackDuration)
                val endPos = toLocal(leftTarget)

                // For the last tenth of progress, the curve is dropped and the actor steps along
                // the direction of velocity instead.
                if (smooth > 0.9f) {
                    // keep moving with the decaying velocity
                    setAngularVelocity(velocity().scaled(Math.exp((- dt * 2f).toDouble()).toFloat()))
                    val localPos = toLocal(Vector2(actor.worldX, actor.worldZ)).plus(velocity().unit().times(dt))
                    val worldPos = toWorld(localPos).unit()
                    actor.setWorldX(worldPos.x)
                    actor.setWorldZ(worldPos.y)
                } else {
                    // x follows smooth^1.9 and z follows smooth^2, so both arrive at 1 but differ
                    // along the way: at 0.5, x is about 26.8% and z 25% of the way.
                    val localPos = Vector2(Interpolator.lerp(startPosition.x, endPos.x, Math.pow(smooth.toDouble(), 1.9f.toDouble()).toFloat()), Interpolator.lerp(startPosition.y, endPos.y, smooth * smooth))
                    val worldPos = toWorld(localPos).unit()
                    actor.setWorldX(worldPos.x)
                    actor.setWorldZ(worldPos.y)
                }

                // Finishes only when smooth reaches 1.
                if (smooth >= 1f) {
                    setState(3)
                }
            }

            // passive movement imitation
            1003 -> {
                runTime += dt
                val smooth = Interpolator.smooth(runTime * speedFactor() / trackDuration)
                // Only waits out the length of the passive track.
                if (smooth >= 1f) {
                    setState(3)
                }
            }

            // turn and walk to pose 0
            1004 -> {

                runTime += dt

                val smooth = Interpolator.smooth(runTime * speedFactor() / trackDuration)
                // The target is recomputed every tick from path point 0.
                val end = toLocal(path().point(0).position())
                val localPos = Vector2(Interpolator.lerp(startPosition.x, end.x, Math.pow(smooth.toDouble(), 1.9f.toDouble()).toFloat()), Interpolator.lerp(startPosition.y, end.y, smooth * smooth))
                val worldPos = toWorld(localPos).unit()
                actor.setWorldX(worldPos.x)
                actor.setWorldZ(worldPos.y)

                // As the curve ends, sets facing 2 and an angular velocity of 140 on x.
                if (smooth >= 1f) {
                    setState(3)
                    direction = 2
                    setAngularVelocity(Vector3(140f, 0f, 0f))
                }
            }

            // moving animations
            1005,
            1019,
            1024 -> {
                // Facing 2 gives a positive x step and facing 1 a negative one.
                val dir = if (direction == 2) 1 else -1
                // Moves at the current motion speed with factor 4 until the animation ends.
                walkBy(Vector2(currentSpeed() * dir, 0f), 4f, dt)
                if (track().isComplete()) {
                    setState(3)
                }
            }

            // walk -> run transition
            1006 -> {
                val dir = if (direction == 2) 1 else -1
                // Same as above, with a softer factor of 2.
                walkBy(Vector2(currentSpeed() * dir, 0f), 2f, dt)
                if (track().isComplete()) {
                    setState(3)
                }
            }

            // jump
            1007 -> {
                val dir = if (direction == 2) 1 else -1
                // The jump uses a fixed 200 instead of the current motion speed.
                walkBy(Vector2(dir * 200f, 0f), 2f, dt)
                if (track().isComplete()) {
                    setState(3)
                }
            }

            // idle poses
            1009,
            1008,
            1010,
            1011,
            1014,
            1015,
            1016,
            1017,
            1018,
            1023,
            1022 -> {
                val dir = if (direction == 2) 1 else -1
                // Usually comes from the base class; for shaking off it becomes walkSpeed near the
                // end, so a nonzero drift is passed to walkBy with blendSpeed.
                val pauseLength = getPauseLength()
                walkBy(Vector2(pauseLength * dir, 0f), if (pauseLength > 0f) blendSpeed else 4f, dt)
                if (track().isComplete()) {
                    setState(3)
                }
            }

            // entrance run from pose 11
            1020 -> {
                runTime += dt

                val smooth = Interpolator.smooth(runTime * speedFactor() / trackDuration)
                val endPos = toLocal(rightTarget)

                if (smooth > 0.9f) {
                    // keep moving with the decaying velocity
                    setAngularVelocity(velocity().scaled(Math.exp((- dt * 2f).toDouble()).toFloat()))
                    val localPos = toLocal(Vector2(actor.worldX, actor.worldZ)).plus(velocity().unit().times(dt))
                    val worldPos = toWorld(localPos).unit()
                    actor.setWorldX(worldPos.x)
                    actor.setWorldZ(worldPos.y)
                } else {
                    val localPos = Vector2(Interpolator.lerp(startPosition.x, endPos.x, Math.pow(smooth.toDouble(), 1.9f.toDouble()).toFloat()), Interpolator.lerp(startPosition.y, endPos.y, smooth * smooth))
                    val worldPos = toWorld(localPos).unit()
                    actor.setWorldX(worldPos.x)
                    actor.setWorldZ(worldPos.y)
                }

                if (smooth >= 1f) {
                    setState(3)
                }
            }

            // turn and walk to pose 23
            1021 -> {
                runTime += dt

                val smooth = Interpolator.smooth(runTime * speedFactor() / trackDuration)
                // Mirror of 1004, toward path point 23.
                val end = toLocal(path().point(23).position())
                val localPos = Vector2(Interpolator.lerp(startPosition.x, end.x, Math.pow(smooth.toDouble(), 1.9f.toDouble()).toFloat()), Interpolator.lerp(startPosition.y, end.y, smooth * smooth))
                val worldPos = toWorld(localPos).unit()
                actor.setWorldX(worldPos.x)
                actor.setWorldZ(worldPos.y)

                if (smooth >= 1f) {
                    setState(3)
                    // Ends facing 1, with angular velocity -140 on x.
                    direction = 1
                    setAngularVelocity(Vector3(-140f, 0f, 0f))
                }
            }

        }
    }

    override fun getPauseLength(): Float {
        // Track 0's current entry; this is null when nothing plays there.
        val c = spine().state.getCurrent(0)
        if (c != null && c.animationName == "idle/shakes_off") {
            val trackTime = c.trackTime
            // Share of the animation played: 1.64 s played with 0.36 s left gives 0.82, which is
            // not above .82, so 0 is returned until just after that point. If both times are 0,
            // the division gives NaN, the comparison fails and 0 is returned.
            val r = trackTime / (c.trackRemainingTime + trackTime)
            return if (r > .82f) walkSpeed else 0f
        } else return super.getPauseLength()
    }

    /**
     * Plays name and adds its remaining time to trackDuration; callers reset trackDuration first.
     */
    fun playTrack(name: String, layer: Int): SpineTrackEntry {
        val e = playAnimation(name, false, true)
        trackDuration += e.trackRemainingTime
        return e
    }

    override fun getMixDuration(cur: String, next: String): Float {
        // Returns 0.5 only when next is one of the four walk tail or head loops; every other pair,
        // including both default-to-turn pairs, gets 0.
        return if (cur == "walk/default" && next == "walk/turn") 0f else if (cur == "run/default" && next == "run/turn") 0f else when (next) {
            "walk/tail_2" -> .5f
            "walk/tail_1" -> .5f
            "walk/head_2" -> .5f
            "walk/head_1" -> .5f
            else -> 0f
        }
    }
}
