package asian.naughtydate.cecommon.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import asian.naughtydate.cecommon.utils.ImageCache;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Chat text input that shows each "[name]" emoji code as its image once ImageCache holds it. The
 * text itself keeps the codes, so getText() returns what is sent.
 */
public class EmojiEditText extends EditText {

    private static final Pattern EMOJI_CODE = Pattern.compile("\\[[^\\[\\]]+\\]");

    public EmojiEditText(Context context) {
        super(context);
        init();
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showEmojiImages(s, EmojiEditText.this);
            }
        });
    }

    /** Also used by the chat bubbles, so both show the codes alike. */
    public static void showEmojiImages(Spannable text, TextView view) {
        // An image whose code was partly deleted goes, so the rest shows as text.
        for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) {
            if (!EMOJI_CODE.matcher(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span))).matches()) {
                text.removeSpan(span);
            }
        }
        int size = (int) (view.getTextSize() * 1.3f);
        Matcher matcher = EMOJI_CODE.matcher(text);
        while (matcher.find()) {
            if (text.getSpans(matcher.start(), matcher.end(), ImageSpan.class).length > 0) {
                continue;
            }
            Bitmap bitmap = ImageCache.getInstance().getBitmap(matcher.group());
            if (bitmap != null) {
                BitmapDrawable drawable = new BitmapDrawable(view.getResources(), bitmap);
                drawable.setBounds(0, 0, size, size);
                text.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
