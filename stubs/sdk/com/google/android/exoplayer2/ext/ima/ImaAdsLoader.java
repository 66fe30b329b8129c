// Stand-in for ExoPlayer 2.10's IMA extension ImaAdsLoader: the ad tag can't be served here, so
// when started it plays an empty pre-roll: it reports onLoaded, onPlay and onEnded to its
// callbacks, posted to the main looper.
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdsLoader;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ImaAdsLoader implements AdsLoader, VideoAdPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<VideoAdPlayerCallback> callbacks = new CopyOnWriteArrayList<>();
    private final Uri adTagUri;
    private Player player;

    public ImaAdsLoader(Context context, Uri adTagUri) {
        this.adTagUri = adTagUri;
    }

    @Override
    public void addCallback(VideoAdPlayerCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void setPlayer(Player player) {
        this.player = player;
    }

    /** Drops the pre-roll not yet played and the callbacks. */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        callbacks.clear();
    }

    @Override
    public void start(AdViewProvider adViewProvider) {
        handler.post(() -> {
            for (VideoAdPlayerCallback callback : callbacks) {
                callback.onLoaded();
            }
            for (VideoAdPlayerCallback callback : callbacks) {
                callback.onPlay();
            }
            for (VideoAdPlayerCallback callback : callbacks) {
                callback.onEnded();
            }
        });
    }
}
