// Stand-in for ExoPlayer 2.10's DefaultDataSourceFactory: the data source factory for local and
// http(s) media, with the user agent it would send.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.userAgent = userAgent;
    }
}
