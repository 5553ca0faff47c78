// Stand-in for the Spine runtime's display object: named animations with a placeholder length, no skeleton art.
package rs.lib.mp.spine;

import java.util.Map;
import rs.lib.mp.pixi.DisplayObject;

public class SpineObject extends DisplayObject {
    private final SpineState state;
    private SpineSkeleton skeleton = new SpineSkeleton("");

    /** lengths: seconds of the animations that don't last the placeholder 1 s. */
    public SpineObject(Map<String, Float> lengths) {
        state = new SpineState(lengths);
    }

    /** Keeps the running entry when it plays the same name and restart is false. */
    public SpineTrackEntry setAnimation(int track, String name, boolean loop, boolean restart) {
        SpineTrackEntry current = state.getCurrent(track);
        if (!restart && current != null && current.getAnimationName().equals(name)) return current;
        return state.setAnimation(track, name, loop);
    }

    public void setSkeleton(String path) { skeleton = new SpineSkeleton(path); }
    public SpineState getState() { return state; }
    public SpineSkeleton getSkeleton() { return skeleton; }
    public DisplayObject getDisplayObject() { return this; }

    public void update(float seconds) { state.update(seconds); }
}
