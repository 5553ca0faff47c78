package arrangement

import rs.lib.mp.gl.display.DisplayContainer

/** Places the children of a container. */
abstract class Layout {
    abstract fun apply(container: DisplayContainer)
}
