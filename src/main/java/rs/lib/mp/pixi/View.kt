package rs.lib.mp.pixi

import rs.lib.mp.gl.display.DisplayContainer

class RenderContext(val renderer: Renderer)

/** The root of a display tree, drawn by its context's renderer. */
class View(val context: RenderContext) : DisplayContainer()
