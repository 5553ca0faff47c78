package random

import core.AppContext
import kotlin.random.Random

/** Random sources seeded from the app's clock. */
object RandomFactory {
    fun create(context: AppContext): Random = Random(context.now())
}
