package com.czt.mp3recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Plain stand-in for the microphone MP3 recorder, which no registry serves: it does not open the
 * microphone. start() creates the file it was given and stop() fills it with silent MP3 frames
 * (MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, mono) lasting as long as the recording did.
 */
public class MP3Recorder {

    private static final int FRAME_BYTES = 417;            // 144 * 128000 / 44100
    private static final double FRAME_MILLIS = 1152 * 1000.0 / 44100;

    private final File mFile;
    private OutputStream mOut;
    private long mStartMillis;

    public MP3Recorder(File file) {
        mFile = file;
    }

    public void start() throws IOException {
        if (mOut != null) {
            return;
        }
        mOut = new FileOutputStream(mFile);
        mStartMillis = System.currentTimeMillis();
    }

    public void stop() {
        if (mOut == null) {
            return;
        }
        long frames = Math.max(1, Math.round((System.currentTimeMillis() - mStartMillis) / FRAME_MILLIS));
        byte[] frame = new byte[FRAME_BYTES];
        // Frame header; the side information and main data left at zero decode as silence.
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC0;
        try {
            for (long i = 0; i < frames; i++) {
                mOut.write(frame);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                mOut.close();
            } catch (IOException ignored) {
            }
            mOut = null;
        }
    }
}
