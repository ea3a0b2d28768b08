package asian.naughtydate.co.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Recording player of the member detail page: the common player, with an icon that can be set
 * and a listener told when playback starts, is stopped or completes.
 */
public class AudioPlayerView extends asian.naughtydate.cecommon.customview.AudioPlayerView {

    public interface AudioStatusListener {
        void onPlaying();

        void onStopped();

        void onCompleted();
    }

    private AudioStatusListener audioStatusListener;

    public AudioPlayerView(Context context) {
        super(context);
    }

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageRes(int drawableResId) {
        setImageResource(drawableResId);
    }

    public void setAudioStatusListener(AudioStatusListener listener) {
        audioStatusListener = listener;
    }

    @Override
    protected void onPlaying() {
        if (audioStatusListener != null) {
            audioStatusListener.onPlaying();
        }
    }

    @Override
    protected void onStopped() {
        if (audioStatusListener != null) {
            audioStatusListener.onStopped();
        }
    }

    @Override
    protected void onCompleted() {
        if (audioStatusListener != null) {
            audioStatusListener.onCompleted();
        }
    }
}
