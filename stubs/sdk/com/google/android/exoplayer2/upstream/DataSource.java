// Stand-in for ExoPlayer 2.10's DataSource: where a media source reads its data, made by a
// Factory. The stand-in player reads no data, so neither holds members.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
