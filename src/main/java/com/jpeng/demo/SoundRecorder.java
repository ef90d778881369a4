/*
 * Wraps MediaRecorder to record microphone audio to a file and report its loudness. Callers set
 * outputFile, call start, poll getAmplitude while recording is true, and finish with stop, or with
 * discard, which also deletes the file.
 */
package com.jpeng.demo;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

public class SoundRecorder {
    private MediaRecorder recorder;
    public File outputFile;
    public boolean recording;

    /**
     * Returns getMaxAmplitude, the peak since the previous call; 0 if that throws, and 5 when no
     * recorder exists.
     */
    public float getAmplitude() {   // 获取当前麦克风采集的声音振幅

        if (recorder != null) {
            try {
                return recorder.getMaxAmplitude();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 5;

    }

    public void setOutputFile(File outputFile) { // 设置输出文件

        this.outputFile = outputFile;

    }

    public boolean start() {   // 开始录音返回录音是否成功

        // Without an output file nothing is started and false is returned.
        if(outputFile != null) {
            try {
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                // Source, format, encoder and output file are set in this order before prepare, as
                // MediaRecorder's state rules require.
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setOutputFile(outputFile.getAbsolutePath());
                recorder.prepare();
                recorder.start();
                recording = true;
                return true;

            } catch (IOException e) {
                // A failed prepare leaves no recorder behind: it is reset, released and cleared.
                recorder.reset();
                recorder.release();
                recorder = null;
                recording = false;
                e.printStackTrace();
            }

            catch(IllegalStateException e){
                stop();
                e.printStackTrace();
                recording = false;

            }

        }
        return false;

    }

    public void stop() {     // 停止录音
        // The recorder is stopped and released only if start succeeded; the fields are cleared
        // either way, so stop can be called more than once.
        if(recorder != null && recording) {
            recorder.stop();
            recorder.release();
        }

        recorder = null;
        recording = false;
    }

    public void discard() { // 丢弃当前文件
        stop();
        // The file is deleted and the field cleared, so a later start returns false until
        // setOutputFile is called again.
        if(outputFile != null){
            outputFile.delete();
            outputFile = null;
        }

    }

}
