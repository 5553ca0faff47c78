/*
 * A mutable two-dimensional point with float x and y.
 */
package rs.lib.mp.pixi

class Point(var x: Float, var y: Float)
