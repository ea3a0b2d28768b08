/*
 * Records microphone audio as AAC in an MPEG-4 container into a file in the app's cache directory,
 * named by outputFileName. A single MediaRecorder field holds the state. startRecording creates
 * and starts the recorder only when the field is null and external storage reports mounted.
 * stopRecording stops and releases the recorder and clears the field, so start and stop pairs can
 * repeat. recordedSeconds is reset to 0 on each successful start. The static helpers change only
 * scratch fields and write log lines.
 */
package asian.naughtydate.cecommon.utils;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.IOException;
import java.util.Random;

public class VoiceRecorder {
    private String outputFileName;
    private static String logPrefix = "qcszektyyevj";
    private static int scratchCounter = 95;
    private Context appContext;
    private MediaRecorder recorder = null;
    private static String logMessage = "cdgfjxfzwlzf";
    public static String scratchText = "wivynocevibo";
    public static String scratchName = "xsrbuppzhucu";
    public static int counter = 12;
    private double recordedSeconds = 0;

    static final String TAG = VoiceRecorder.class.getSimpleName();

    /**
     * The context is kept so that startRecording and getOutputFilePath can look up the cache
     * directory.
     */
    public VoiceRecorder(Context ctx, String outputFileName) {
        appContext = ctx;
        touchLogState();
        this.outputFileName = outputFileName;
        adjustState();
    }

    public static void touchLogState() {
        Log.i("cmvqtnmualvs", logPrefix + "yhxkfhmgawgi");
        Log.i("iocmvsrmpbqs", logMessage + "qcpgpubjftkl");
        counter -= 47;
        if (counter % 41 == 0) {
            scratchCounter += 12;
            Log.i("hujtohyabkzw", logMessage + "uontdwyadtzm");
            scratchCounter += 39;
        }
    }

    public static void scrambleFileSeed() {
        scratchCounter -= 67;
        scratchText = "mfrdcfrwoybl" + new Random().nextInt();
        if (scratchText.length() % 27 == 0) {
        }
    }

    public static void adjustState() {
        counter -= 68;
        logPrefix = "rkswdowlsqec" + new Random().nextInt();
        logPrefix = "spnequahwbvi" + new Random().nextInt();
        if (logPrefix.length() % 45 == 0) {
            counter -= 65;
            counter += 31;
        }
    }

    /**
     * A new name applies only when startRecording next creates a recorder, and a recording that is
     * already running keeps writing to its old file.
     */
    public void setOutputFileName(String outputFileName) {
        this.outputFileName = outputFileName;
        scrambleFileSeed();
    }

    // start audio recording
    public void startRecording() {
        // When the storage state is anything other than MEDIA_MOUNTED, the method returns without
        // recording and without any error.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (recorder == null) {
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                // MediaRecorder needs source, then output format, then encoder, then output file,
                // all before prepare, and setting the encoder before the format throws.
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

                // The path is built the same way as in getOutputFilePath, so callers find the
                // recorded file there.
                recorder.setOutputFile(appContext.getCacheDir() + "/" + outputFileName);
                try {
                    recorder.prepare();
                    recorder.start();
                    recordedSeconds = 0;
                } catch (RuntimeException e) {
                    // IllegalStateException, or the RuntimeException start throws when the
                    // microphone cannot be had.
                    Log.w(TAG, StringUtils.getStackTraceText(e));
                    // The failed recorder is released and the field cleared, so the next
                    // startRecording builds a new one.
                    recorder.release();
                    recorder = null;
                } catch (IOException e) {
                    Log.w(TAG, StringUtils.getStackTraceText(e));
                    recorder.release();
                    recorder = null;
                }
            } else {
                // A recorder already exists here, so resumeRecording does nothing and the current
                // recording goes on without a restart.
                resumeRecording();
            }
        }
    }

    /**
     * Returns the same path whether or not a recording has run, so the file may not exist yet.
     */
    public String getOutputFilePath() {
        return appContext.getCacheDir() + "/" + outputFileName;
    }

    /**
     * The recorder is released and the field cleared in finally, so after any failure in stop the
     * next startRecording creates a new recorder.
     */
    public void stopRecording() {
        if (recorder != null) {
            try {
                // A stop too soon after start throws a RuntimeException that the general catch
                // logs as an error, and the file may then hold no usable audio.
                recorder.stop();
            } catch (IllegalStateException e){
                Log.w(TAG, StringUtils.getStackTraceText(e));
            } catch (Exception e) {
                Log.e(TAG, StringUtils.getStackTraceText(e));
            } finally {
                recorder.release();
                recorder = null;
            }
        }
    }

    /**
     * A recorder that exists is already recording (start on it again throws), so it goes on; with
     * none, a new recording starts.
     */
    public void resumeRecording() {
        if (recorder == null) {
            startRecording();
        }
    }
}
