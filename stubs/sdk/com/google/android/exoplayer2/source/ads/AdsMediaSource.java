// Stand-in for ExoPlayer 2.10's AdsMediaSource: content media with ads; when the player prepares
// it, its AdsLoader is started.
package com.google.android.exoplayer2.source.ads;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;

public final class AdsMediaSource implements MediaSource {
    private final MediaSource contentMediaSource;
    /**
     * This stub keeps the ad media factory but never uses it, whereas ExoPlayer builds the ad
     * media with it.
     */
    private final MediaSourceFactory adMediaSourceFactory;
    private final AdsLoader adsLoader;
    private final AdsLoader.AdViewProvider adViewProvider;

    public AdsMediaSource(MediaSource contentMediaSource, MediaSourceFactory adMediaSourceFactory,
                          AdsLoader adsLoader, AdsLoader.AdViewProvider adViewProvider) {
        this.contentMediaSource = contentMediaSource;
        this.adMediaSourceFactory = adMediaSourceFactory;
        this.adsLoader = adsLoader;
        this.adViewProvider = adViewProvider;
    }

    @Override
    public void prepareSource() {
        contentMediaSource.prepareSource();
        adsLoader.start(adViewProvider);
    }

    @Override
    public String toString() {
        return "AdsMediaSource(" + contentMediaSource + ")";
    }

    public interface MediaSourceFactory {

        MediaSource createMediaSource(Uri uri);

        int[] getSupportedTypes();
    }
}
