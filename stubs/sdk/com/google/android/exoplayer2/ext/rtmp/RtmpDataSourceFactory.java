// Stand-in for ExoPlayer 2.10's RTMP extension RtmpDataSourceFactory: the data source factory for
// rtmp:// streams.
package com.google.android.exoplayer2.ext.rtmp;

import com.google.android.exoplayer2.upstream.DataSource;

public final class RtmpDataSourceFactory implements DataSource.Factory {

    public RtmpDataSourceFactory() {
    }
}
