package app.entrance

import sprite.CreatureSprite

/** A villager who comes out of his house, walks a round and goes home. */
class HouseVillager(config: CreatureConfig?, sprite: CreatureSprite) : VillagerCreature(config, sprite) {
    override fun buildCommandQueue() {
        commandQueue() += listOf(1002 to 0, 1 to 1, 1 to 21, 1 to 2, 1001 to 0, 5 to 0)
    }
}
