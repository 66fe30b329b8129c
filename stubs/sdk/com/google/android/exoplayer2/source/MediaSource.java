// Stand-in for ExoPlayer 2.10's MediaSource: the media a player is prepared with.
package com.google.android.exoplayer2.source;

public interface MediaSource {

    /** Called by the player when it is prepared with this source. */
    default void prepareSource() {
    }
}
