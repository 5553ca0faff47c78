// Stand-in for the Spine runtime's animation state: one entry per track, advanced by update.
package rs.lib.mp.spine;

import java.util.HashMap;
import java.util.Map;

public class SpineState {
    private final Map<String, Float> lengths;
    private final Map<Integer, SpineTrackEntry> tracks = new HashMap<>();

    SpineState(Map<String, Float> lengths) { this.lengths = lengths; }

    public SpineTrackEntry setAnimation(int track, String name, boolean loop) {
        // Unknown names last 1 s here; Spine throws for animations its skeleton lacks.
        SpineTrackEntry e = new SpineTrackEntry(name, lengths.getOrDefault(name, 1f), loop);
        tracks.put(track, e);
        return e;
    }

    public SpineTrackEntry getCurrent(int track) { return tracks.get(track); }
    public void clearTracks() { tracks.clear(); }
    public void clearTrack(int track) { tracks.remove(track); }

    void update(float seconds) {
        for (SpineTrackEntry e : tracks.values()) e.update(seconds);
    }
}
