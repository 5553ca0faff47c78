/*
 * Holds a display node's state without drawing anything or checking values. Alpha starts at 1 and
 * visible at true, while size and position start at 0.
 */
package rs.lib.mp.pixi;

import rs.lib.mp.gl.display.DisplayContainer;

/** A node of the display tree: name, position, size, alpha and visibility. */
public class DisplayObject {
    private String name;
    /**
     * Set by DisplayContainer's addChild and removeChild; null for a root.
     */
    private DisplayContainer parent;
    private float x;
    private float y;
    private float width;
    private float height;
    private float alpha = 1f;
    private boolean visible = true;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public DisplayContainer getParent() { return parent; }
    public void setParent(DisplayContainer parent) { this.parent = parent; }
    public float getX() { return x; }
    public void setX(float x) { this.x = x; }
    public float getY() { return y; }
    public void setY(float y) { this.y = y; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public float getAlpha() { return alpha; }
    public void setAlpha(float alpha) { this.alpha = alpha; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }

    /**
     * Only stores the values; DisplayContainer overrides this to rerun its layout after the size
     * changes.
     */
    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
