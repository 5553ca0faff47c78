package app.entrance

import core.AppContext
import rs.lib.mp.pixi.RenderContext
import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.View
import rs.lib.mp.spine.SpineObject
import sprite.CreatureSprite

// The landscape engine's part, which this app does not hold: it builds each creature, ticks its
// script to the end and prints what the script did. The argument seeds AppContext's clock.

private val lengths = mapOf("home_in" to 6.5f, "home_out" to 2f)

// Placeholder x of the poses that the scripts name; the others are spread by index.
private val poseX = mapOf(
    0 to -180, 1 to 60, 2 to -40, 5 to -300, 10 to -420, 11 to 420, 15 to 300, 18 to 200, 21 to 180,
    22 to 340, 23 to -60, 24 to -520, 29 to 540, 30 to 660, 31 to 780, 32 to 960
)

private fun sprite(name: String? = null) = CreatureSprite().apply {
    this.name = name
    content = SpineObject(lengths)
}

/** Puts the creature at its home point 2 in a view with the door and the splashes, path points 0..32. */
fun <T : CreatureScript> creature(make: (CreatureSprite) -> T): T {
    val view = View(RenderContext(Renderer(800f, 480f)))
    val actor = sprite()
    listOf(actor, sprite("door"), sprite("splash"), sprite("splash_loop")).forEach(view::addChild)
    val script = make(actor)
    for (i in 0..32) script.path().points += PathPoint((poseX[i] ?: (25 * i - 410)).toFloat(), 360f + 3 * i)
    script.moveTo(script.path().point(2).position())
    return script
}

fun log(script: CreatureScript, what: String) =
    println("${script.javaClass.simpleName} $what at x=${script.actor.worldX} z=${script.actor.worldZ}")

/** Starts the script and ticks it every 16 ms until it ends; onFrame runs after each tick. */
fun play(script: CreatureScript, onFrame: () -> Unit = {}) {
    script.onCommand = { c, arg -> log(script, "command $c $arg") }
    script.start()
    var ticks = 0
    while (!script.finished && ticks++ < 100_000) {
        script.tick(16)
        onFrame()
    }
    log(script, "ended=${script.finished} after $ticks ticks")
}

/** While the villager walks, the host swaps its skeleton (1003) and then its skin (1004). */
fun villagerHost(v: CreatureScript): () -> Unit {
    var walked = 0
    return {
        if (v.command() == 1 && ++walked % 60 == 1 && walked < 120) {
            val c = if (walked == 1) 1003 else 1004
            log(v, "host sends $c")
            v.sendCommand(c)
        }
    }
}

fun main(args: Array<String>) {
    val seed = args.firstOrNull()?.toLong() ?: 0L
    AppContext.clock = { seed }
    play(creature { DogEntranceScript(it) })
    play(creature { SwimmingCreature(CreatureConfig("normal"), it) })
    val villager = creature { HouseVillager(CreatureConfig("green"), it) }
    play(villager, villagerHost(villager))
}
