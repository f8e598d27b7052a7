/*
 * Owns at most one MediaPlayer, which each play call replaces. The old player is stopped and
 * released, then a new one is set up, prepared synchronously and started. Both public methods lock
 * the instance, so play and stop never change the field at the same moment. A failure in setup or
 * in playback ends in stop followed by onError.
 */
package com.pritarel.alphaeggprinter.util;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one piece of music at a time from a URL or file path. play blocks while the source is
 * prepared, so it is meant to run off the UI thread; the listener hears when the piece ends or
 * fails.
 */
public class MusicPlayer {

    public interface PlayerListener {
        void onCompleted();

        void onError();
    }

    /**
     * The player in use. It is null before the first play and after stop.
     */
    private MediaPlayer mediaPlayer;

    /** Stops what is playing and plays the given source from the start. */
    public synchronized void play(String url, PlayerListener listener) {
        stop();
        MediaPlayer player = new MediaPlayer();
        // The player is stored before setup, so a failure below can release it through stop.
        mediaPlayer = player;
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        player.setOnCompletionListener(mp -> {
            if (listener != null) {
                listener.onCompleted();
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            stop();
            if (listener != null) {
                listener.onError();
            }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        try {
            player.setDataSource(url);
            // prepare blocks until the source is ready; for a URL this includes reading over the
            // network.
            player.prepare();
            player.start();
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            stop();
            if (listener != null) {
                listener.onError();
            }
        }
    }

    public synchronized void stop() {
        if (mediaPlayer != null) {
            try {
                // stop throws when the player never reached a started or prepared state. release
                // still runs in every case, and the field is cleared.
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
                // Not started yet: nothing to stop.
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
