/*
 * Keeps an ordered child list and sets each child's parent link on add and remove. Setting a
 * layout or a size reruns the layout, which may place the children. globalToLocal subtracts the
 * offsets of this container and of every ancestor.
 */
package rs.lib.mp.gl.display;

import arrangement.Layout;
import java.util.ArrayList;
import java.util.List;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Point;

/** A display object holding children; its layout, if any, places them. */
public class DisplayContainer extends DisplayObject {
    private final List<DisplayObject> children = new ArrayList<>();
    private Layout layout;

    public void addChild(DisplayObject child) {
        // The child's previous container is not told, so it keeps listing the child.
        children.add(child);
        child.setParent(this);
    }

    public void removeChild(DisplayObject child) {
        // The parent link is cleared only when the child was in this list.
        if (children.remove(child)) {
            child.setParent(null);
        }
    }

    /**
     * Returns the live list itself; changing it directly skips the parent links.
     */
    public List<DisplayObject> getChildren() { return children; }

    public DisplayObject getChildByNameOrNull(String name) {
        // A null name throws here, and children with null names never match.
        for (DisplayObject child : children) {
            if (name.equals(child.getName())) return child;
        }
        return null;
    }

    public Layout getLayout() { return layout; }

    public void setLayout(Layout layout) {
        this.layout = layout;
        doLayout();
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        doLayout();
    }

    public void doLayout() {
        if (layout != null) layout.apply(this);
    }

    /** Writes into out the given global point in this container's coordinates. */
    public Point globalToLocal(Point global, Point out) {
        float gx = global.getX();
        float gy = global.getY();
        // Example: global (100, 50), with this container at (10, 5) inside a parent at (20, 20),
        // gives (70, 25).
        for (DisplayObject o = this; o != null; o = o.getParent()) {
            gx -= o.getX();
            gy -= o.getY();
        }
        out.setX(gx);
        out.setY(gy);
        return out;
    }
}
