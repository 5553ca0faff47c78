// Stand-in for a Spine skeleton: its file, skin and horizontal scale, no art.
package rs.lib.mp.spine;

public class SpineSkeleton {
    private final String path;
    private String skin = "";
    private float scaleX = 1f;

    SpineSkeleton(String path) { this.path = path; }

    public String getPath() { return path; }
    public String getSkin() { return skin; }
    public void setSkin(String skin) { this.skin = skin; }
    public float getScaleX() { return scaleX; }
    public void setScaleX(float scaleX) { this.scaleX = scaleX; }
}
