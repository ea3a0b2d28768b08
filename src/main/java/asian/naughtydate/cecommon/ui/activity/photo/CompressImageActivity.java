/*
 * Receives the path of a chosen image from the base photo-select flow and decodes it. It shrinks
 * the image to at most 600 pixels wide, keeping the aspect ratio, and writes it as a JPEG at
 * quality 80 into the app cache. Success sets result code 100 with the file's absolute path under
 * the "ImagePath" extra. An exception while writing sets -100 with no data. The activity finishes
 * in both cases.
 */
package asian.naughtydate.cecommon.ui.activity.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import asian.naughtydate.cecommon.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

/**
 * Scales the selected image down to at most 600px wide and saves it as a JPEG in the cache directory.
 */
public class CompressImageActivity extends BasePhotoSelectActivity {
    private static final String tag = CompressImageActivity.class.getSimpleName();

    @Override
    protected void finishWithPath(String path) {
        int maxWidth = 600;
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap.getWidth() > maxWidth) {
            maxWidth = 600;
        } else{
            maxWidth = bitmap.getWidth();
        }
        // Height keeps the aspect ratio: a 1200x900 image gives 600*900/1200 = 450. An image 400
        // pixels wide keeps its size, and the original bitmap is reused below instead of scaled.
        int newHeight = maxWidth * bitmap.getHeight() / bitmap.getWidth();

        //缩放图片
        Bitmap resizedBitmap;
        if (maxWidth == bitmap.getWidth()) {
            resizedBitmap = bitmap;
        } else {
            resizedBitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, newHeight, false);
        }


        File outputFile = new File(getCacheDir(), "chat_" + new Random().nextLong() + ".jpg");
        try {
            FileOutputStream fOut = new FileOutputStream(outputFile);

            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);

            fOut.flush();
            fOut.close();

            // Free the decoded source only when a separate scaled copy exists; otherwise both
            // names refer to one object, which is recycled once on the next line.
            if (bitmap != resizedBitmap) {
                bitmap.recycle();
            }
            resizedBitmap.recycle();
        } catch (Exception e) {
            Log.e(tag, StringUtils.getStackTraceText(e));
            setResult(-100);
            finish();
            return;
        }

        Intent data = new Intent();
        data.putExtra("ImagePath", outputFile.getAbsolutePath());
        setResult(100, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean isRequired() {
        return true;
    }
}
