// Stand-in for ExoPlayer 2.10's AdsLoader: loads the ads an AdsMediaSource plays, for a player,
// into the view its AdViewProvider gives.
package com.google.android.exoplayer2.source.ads;

import android.view.ViewGroup;

import com.google.android.exoplayer2.Player;

public interface AdsLoader {

    void setPlayer(Player player);

    /** Called when the AdsMediaSource is prepared. */
    void start(AdViewProvider adViewProvider);

    interface AdViewProvider {

        ViewGroup getAdViewGroup();
    }
}
