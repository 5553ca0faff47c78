package layout

import rs.lib.mp.gl.display.DisplayContainer

/** A container of controls, placed by its layout. */
class Panel : DisplayContainer()
