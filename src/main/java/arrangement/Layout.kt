package arrangement

import rs.lib.mp.gl.display.DisplayContainer

/** Places the children of a container; this plain one leaves them where they are. */
open class Layout {
    open fun apply(container: DisplayContainer) {
    }
}
