// Stand-in for the IMA SDK's VideoAdPlayer (3.11 form): a player of ads that reports ad playback
// to its callbacks.
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {

    void addCallback(VideoAdPlayerCallback callback);

    interface VideoAdPlayerCallback {
        void onPlay();

        void onVolumeChanged(int percentage);

        void onPause();

        void onLoaded();

        void onResume();

        void onEnded();

        void onError();

        void onBuffering();
    }
}
