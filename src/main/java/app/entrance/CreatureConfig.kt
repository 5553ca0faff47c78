/*
 * Holds an optional skin name, read back through skin().
 */
package app.entrance

class CreatureConfig(private val skin: String?) {
    fun skin() = skin
}
