package sprite;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.spine.SpineObject;

/** A creature on the landscape: its place on the ground (world x, z) and its Spine content. */
public class CreatureSprite extends DisplayObject {
    private float worldX;
    private float worldZ;
    private SpineObject content;

    public float getWorldX() { return worldX; }
    public void setWorldX(float worldX) { this.worldX = worldX; }
    public float getWorldZ() { return worldZ; }
    public void setWorldZ(float worldZ) { this.worldZ = worldZ; }
    /** The placeholder projection: screen x is world x. */
    public float getScreenX() { return worldX; }
    public void setScreenX(float screenX) { worldX = screenX; }
    public SpineObject getContent() { return content; }
    public void setContent(SpineObject content) { this.content = content; }
}
