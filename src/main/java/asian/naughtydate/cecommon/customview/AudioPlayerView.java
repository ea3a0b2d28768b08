/*
 * Plays one audio recording per tap with a MediaPlayer created in play and released in stop. A
 * non-null player is the playing state: onClick uses it to choose between play and stop, and
 * updateAnimation uses it with playAnimation to run or reset the background animation. Playback
 * ends through stop on completion, on error, on a new path or on detach, and each start or end
 * calls one of the hooks onPlaying, onStopped or onCompleted.
 */
package asian.naughtydate.cecommon.customview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

/**
 * Small audio player: a tap plays the recording at the given path (a remote URL, or a local file
 * after setIsLocalRecording(true)) with android.media.MediaPlayer, a second tap stops it. While
 * playing, the animation background (an animation-list drawable) runs when setPlayAnimation(true).
 */
public class AudioPlayerView extends ImageView implements View.OnClickListener {
    private static final String TAG = AudioPlayerView.class.getSimpleName();

    private String audioPath;
    private boolean localRecording;
    private boolean playAnimation;
    /**
     * Non-null from play until stop, including while a remote file is still preparing.
     */
    private MediaPlayer player;

    public AudioPlayerView(Context context) {
        super(context);
        init();
    }

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setImageResource(android.R.drawable.ic_media_play);
        setOnClickListener(this);
    }

    public void setAudioPath(String path) {
        // A new path stops any running playback first, reported through onStopped.
        stop(false);
        audioPath = path;
    }

    /**
     * Read only when play starts, so it must be set before the tap to matter.
     */
    public void setIsLocalRecording(boolean local) {
        localRecording = local;
    }

    public void setPlayAnimation(boolean play) {
        playAnimation = play;
        // Applied at once, so switching it during playback starts or resets the animation.
        updateAnimation();
    }

    public void setAudioAnimBackgroundRes(int drawableResId) {
        setBackgroundResource(drawableResId);
        updateAnimation();
    }

    @Override
    public void onClick(View v) {
        if (player != null) {
            stop(false);
        } else {
            play();
        }
    }

    private void play() {
        // With no path a tap does nothing and player stays null.
        if (TextUtils.isEmpty(audioPath)) {
            return;
        }
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop(true);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stop(false);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener and onCompleted is not reported.
                return true;
            }
        });
        try {
            player.setDataSource(audioPath);
            if (localRecording) {
                // A local file is prepared synchronously on the calling thread before starting.
                player.prepare();
                player.start();
            } else {
                // A remote file is streamed, so it is prepared off the UI thread.
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                // Until onPrepared, player is already non-null, so the pause icon shows and a tap
                // stops the preparation.
                player.prepareAsync();
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + audioPath, e);
            // Released and cleared so the next tap tries again; no hook runs for this failure.
            player.release();
            player = null;
            return;
        }
        // Reached as soon as preparation is started, so for a remote file onPlaying runs before
        // the sound begins.
        setImageResource(android.R.drawable.ic_media_pause);
        updateAnimation();
        onPlaying();
    }

    private void stop(boolean completed) {
        if (player == null) {
            return;
        }
        player.release();
        player = null;
        setImageResource(android.R.drawable.ic_media_play);
        updateAnimation();
        // Only the completion listener passes true; a tap, an error, a new path or detaching
        // report onStopped.
        if (completed) {
            onCompleted();
        } else {
            onStopped();
        }
    }

    private void updateAnimation() {
        Drawable background = getBackground();
        if (background instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) background;
            // Runs only while a playback exists and animation is enabled; otherwise it stops on
            // the first frame.
            if (player != null && playAnimation) {
                animation.start();
            } else {
                animation.stop();
                animation.selectDrawable(0);
            }
        }
    }

    /** Called when playback starts. */
    protected void onPlaying() {
    }

    /** Called when playback is stopped before its end. */
    protected void onStopped() {
    }

    /** Called when playback reaches its end. */
    protected void onCompleted() {
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the player when the view leaves the window, so no sound continues for a row no
        // longer shown.
        stop(false);
        super.onDetachedFromWindow();
    }
}
