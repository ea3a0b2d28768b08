package asian.naughtydate.cecommon.customview;

import android.content.Context;
import android.util.AttributeSet;

import asian.naughtydate.co.customview.RecordingView;

/**
 * Voice-recording overlay of the chat screen: the recording view under the name the chat screen
 * uses.
 */
public class RecordingVoiceView extends RecordingView {

    public RecordingVoiceView(Context context) {
        super(context);
    }

    public RecordingVoiceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
