package yo.lib.mp.gl.landscape.core

import yo.lib.mp.model.landscape.LandscapeInfo

/** The landscape that the window shows. */
class Landscape(val info: LandscapeInfo)
