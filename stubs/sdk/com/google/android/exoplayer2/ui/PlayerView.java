// Stand-in for ExoPlayer 2.10's PlayerView: a plain frame (used in layouts) bound to a player; it
// draws no video and gives itself as the frame for ads.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdsLoader;

public class PlayerView extends FrameLayout implements AdsLoader.AdViewProvider {
    private Player player;
    private boolean useController = true;

    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    /** Only a spherical video surface needs resuming; this view has none. */
    public void onResume() {
    }

    /** Only a spherical video surface needs pausing; this view has none. */
    public void onPause() {
    }

    @Override
    public ViewGroup getAdViewGroup() {
        return this;
    }
}
