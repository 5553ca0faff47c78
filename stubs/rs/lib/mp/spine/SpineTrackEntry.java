// Stand-in for a Spine track entry: an animation's name, time and length, advanced at its time scale.
package rs.lib.mp.spine;

public class SpineTrackEntry {
    private final String animationName;
    private final float duration;
    private final boolean loop;
    private float trackTime;
    private float mixDuration;
    private float timeScale = 1f;
    private boolean reverse;

    SpineTrackEntry(String animationName, float duration, boolean loop) {
        this.animationName = animationName;
        this.duration = duration;
        this.loop = loop;
    }

    public String getAnimationName() { return animationName; }
    public float getTrackTime() { return trackTime; }
    public float getTrackRemainingTime() { return Math.max(0f, duration - trackTime); }
    public boolean isComplete() { return !loop && trackTime >= duration; }
    public void setMixDuration(float mixDuration) { this.mixDuration = mixDuration; }
    public void setTimeScale(float timeScale) { this.timeScale = timeScale; }
    public void setReverse(boolean reverse) { this.reverse = reverse; }

    /**
     * Ignores mix duration and reverse, which Spine uses to crossfade from the prior entry and
     * play backward.
     */
    void update(float seconds) { trackTime += seconds * timeScale; }
}
