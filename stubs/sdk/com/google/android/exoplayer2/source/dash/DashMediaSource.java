// Stand-in for ExoPlayer 2.10's DashMediaSource: DASH media at a URI, made by its Factory.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Preparing loads nothing here, unlike ExoPlayer, which fetches the DASH manifest and its
 * segments.
 */
public final class DashMediaSource implements MediaSource {
    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    private DashMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public String toString() {
        return "DashMediaSource(" + uri + ")";
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public DashMediaSource createMediaSource(Uri uri) {
            return new DashMediaSource(uri, dataSourceFactory);
        }
    }
}
