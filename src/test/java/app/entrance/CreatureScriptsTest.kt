/*
 * Plays creature scripts to their end and checks where they stop, which commands they pass through
 * and how their sprites change along the way. Blocks handed to play sample the script's state into
 * local flags and values, which are asserted once play returns. The last test instead ticks a bare
 * CreatureScript by hand to fix the order of its command sources.
 */
package app.entrance

import core.AppContext
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.random.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import schedule.ScheduledEvent
import sprite.CreatureSprite

@RunWith(RobolectricTestRunner::class)
class CreatureScriptsTest {
    private fun near(a: Float, b: Float) = abs(a - b) < 1f

    /**
     * A missing name fails the cast rather than giving null.
     */
    private fun child(s: CreatureScript, name: String) =
        (s.container().getChildByNameOrNull(name) as CreatureSprite).content

    @Test
    fun dogRunsEachEntranceOffToItsExit() {
        for (entrance in 0..4) {
            // Takes the smallest seed below 100 whose Kotlin Random first draws this entrance from
            // nextInt(5); the clock returns it from then on.
            val seed = (0L..99L).first { Random(it).nextInt(5) == entrance }
            AppContext.clock = { seed }
            val dog = creature { DogEntranceScript(it) }
            // Each run of this block requires the dog to be more than 2 units from the origin in x
            // and z.
            play(dog) { assertTrue(hypot(dog.actor.worldX, dog.actor.worldZ) > 2f) }
            assertTrue(dog.finished)
            assertEquals(5, dog.command())
            // Entrance 4 must end at path point 32 and the others at point 22 or 24; a point's y
            // is compared with the actor's world z, within 1 unit.
            val exits = if (entrance == 4) listOf(32) else listOf(22, 24)
            assertTrue("entrance $entrance", exits.any {
                val p = dog.path().point(it).position()
                near(p.x, dog.actor.worldX) && near(p.y, dog.actor.worldZ)
            })
        }
    }

    @Test
    fun swimmerShowsSwimsLoopsBackAndClimbsOut() {
        AppContext.clock = { 0L }
        val swimmer = creature { SwimmingCreature(CreatureConfig(null), it) }
        val splashLoop = child(swimmer, "splash_loop")
        var shown = false
        var maxAlpha = 0f
        var prev = 0
        val floatXs = mutableListOf<Float>()
        play(swimmer) {
            // Set once the splash loop is visible while command 2003 runs.
            shown = shown || splashLoop.isVisible && swimmer.command() == 2003
            maxAlpha = maxOf(maxAlpha, swimmer.spine().alpha)
            // Records x only when command 2001 begins, not on each step it lasts.
            if (swimmer.command() == 2001 && prev != 2001) floatXs += swimmer.actor.worldX
            prev = swimmer.command()
        }
        // Floats: at a loop's start, out at +380, back at the start, ..., before climbing out.
        assertTrue(floatXs.size >= 3 && floatXs.size % 2 == 1)
        // Even entries must match the first x and odd ones lie 380 further, e.g. 100, 480, 100.
        floatXs.forEachIndexed { i, x -> assertTrue(near(x, floatXs[0] + 380f * (i % 2))) }
        assertEquals(1f, maxAlpha)
        assertTrue(shown)
        assertTrue(!splashLoop.isVisible)
        assertEquals(0f, swimmer.spine().alpha)
        assertTrue(swimmer.finished)
    }

    @Test
    fun villagerComesOutSwapsWhileWalkingAndGoesHome() {
        val villager = creature { HouseVillager(CreatureConfig("green"), it) }
        val door = child(villager, "door")
        val host = villagerHost(villager)
        var outAlpha = 0f
        var doorOut = false
        var skeletonSwapIn: Int? = null
        var skinSwapIn: Int? = null
        val firstStop = villager.path().point(1).position()
        var nearFirstStop = false
        play(villager) {
            host()
            nearFirstStop = nearFirstStop || near(villager.actor.worldX, firstStop.x) && near(villager.actor.worldZ, firstStop.y)
            val skeleton = villager.spine().skeleton
            if (villager.command() == 1002) {
                outAlpha = villager.spine().alpha
                doorOut = door.state.getCurrent(0).animationName == "open_home_out"
            }
            // Each swap records the command running when it is first seen; both must happen during
            // command 1.
            if (skeletonSwapIn == null && skeleton.path == "village2/man.skel") skeletonSwapIn = villager.command()
            if (skinSwapIn == null && skeleton.skin == "green") skinSwapIn = villager.command()
        }
        assertEquals(1f, outAlpha)
        assertTrue(doorOut)
        assertEquals(1, skeletonSwapIn)
        assertEquals(1, skinSwapIn)
        assertTrue(nearFirstStop)
        assertEquals("open_home_in", door.state.getCurrent(0).animationName)
        assertEquals(0f, villager.spine().alpha)
        assertTrue(villager.finished)
    }

    @Test
    fun nextCommandComesFromScheduleThenQueueThenBuiltQueue() {
        var builds = 0
        val script = creature {
            object : CreatureScript(it) {
                override fun buildCommandQueue() {
                    builds++
                    super.buildCommandQueue()
                }
            }
        }
        val ran = mutableListOf<Pair<Int, Int>>()
        script.commandQueue() += 4 to 30
        script.schedule() += listOf(ScheduledEvent(5, 20, 0), ScheduledEvent(4, 1, 3))
        script.onCommand = { c, arg -> ran += c to arg }
        script.start()
        while (!script.finished) script.tick(16)
        // Both scheduled events run before the queued 4 to 30, and 5 to 0 comes last, with
        // buildCommandQueue called only once.
        assertEquals(listOf(4 to 20, 1 to 3, 4 to 30, 5 to 0), ran)
        assertEquals(1, builds)
    }
}
