/*
 * Base type for audio files the editor loads and cuts. The static factories table maps file
 * extensions to subclasses. getSupportedExtensions flattens that table for the file browser.
 * create picks the first factory listing the file's extension, attaches the progress listener,
 * then calls loadFile. The remaining abstract methods are each subclass's reading and writing,
 * used by the editor for length, frame conversion and saving.
 */
package com.zalledex.ringtone.soundfile;

import android.content.Context;

import output.OutputTarget;

import java.io.File;
import java.io.IOException;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Locale;

/**
 * An audio file the editor can load, show and cut. The subclass for a file is chosen by its
 * extension from the registered factories.
 */
public abstract class SoundFile {

    /**
     * The loader calls this while reading; the editor returns false once its screen is finishing.
     */
    public interface ProgressListener {
        /** Returns false to stop loading. */
        boolean reportProgress(double fractionComplete);
    }

    /**
     * This holds the only registered factory; table order is lookup order, so the first match
     * wins.
     */
    private static final SoundFileFactory[] factories = {CheapM4A.getFactory()};

    /**
     * Not assigned in this class; only subclasses can set it.
     */
    protected File sourceFile;
    /**
     * create sets this before loadFile; an instance made by factory.create directly has null here.
     */
    protected ProgressListener progressListener;

    public static String[] getSupportedExtensions() {
        ArrayList<String> extensions = new ArrayList<>();
        for (SoundFileFactory factory : factories) {
            for (String extension : factory.getExtensions()) {
                extensions.add(extension);
            }
        }
        // The order is each factory's extensions in turn, and duplicates are kept.
        return extensions.toArray(new String[0]);
    }

    /** Loads the file with the SoundFile its extension calls for, or returns null when none supports it. */
    public static SoundFile create(String fileName, ProgressListener progressListener) throws IOException {
        // The text after the last dot, lowercased: "Song.M4A" gives "m4a". Without a dot,
        // lastIndexOf gives -1, so the whole path is used.
        String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        for (SoundFileFactory factory : factories) {
            for (String supported : factory.getExtensions()) {
                // Only lowercase registered extensions can match the lowercased text.
                if (supported.equals(extension)) {
                    SoundFile soundFile = factory.create();
                    soundFile.progressListener = progressListener;
                    // A loadFile exception propagates to the caller instead of returning a partial
                    // object.
                    soundFile.loadFile(new File(fileName));
                    return soundFile;
                }
            }
        }
        // Null means that no factory takes the extension.
        return null;
    }

    public abstract int saveAsTempCopy(Context context, int startFrame, int endFrame) throws IOException;

    public abstract int saveRange(Context context, OutputTarget target, int startFrame, int removeStartFrame, int removeEndFrame, int endFrame) throws IOException;

    public abstract int saveRangeToFile(Context context, File target, int startFrame, int removeStartFrame, int removeEndFrame, int endFrame) throws IOException;

    public abstract int encodeFromTemp(Context context, OutputTarget target, int startFrame, int insertFrame) throws IOException;

    public abstract int encodeFromTempToFile(Context context, File target, int startFrame, int insertFrame) throws IOException;

    public abstract int getAvgBitrate();

    public abstract int getChannels();

    public abstract int getSampleRate();

    /**
     * The editor divides this by getSampleRate to show the length in seconds.
     */
    public abstract int getNumSamples();

    public abstract ShortBuffer getSamples();

    /**
     * The editor lowercases this and uses it as the saved file's extension.
     */
    public abstract String getExtension();

    /**
     * The editor turns seconds into frames as seconds × sample rate ÷ this value, then clamps the
     * end to getFrameCount.
     */
    public abstract int getSamplesPerFrame();

    public abstract int[] getFrameGains();

    public abstract int getFrameCount();

    public abstract boolean supportsSeek();

    public abstract void loadFile(File inputFile) throws IOException;

    public abstract void saveSegment(Context context, OutputTarget target, int startFrame, int numFrames) throws IOException;

    /**
     * The editor calls this off the UI thread with a start frame and a frame count, then checks
     * the file's length.
     */
    public abstract void saveSegmentToFile(File target, int startFrame, int numFrames) throws IOException;
}
