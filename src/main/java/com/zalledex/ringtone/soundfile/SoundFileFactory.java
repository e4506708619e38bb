package com.zalledex.ringtone.soundfile;

/** Makes the SoundFile that reads files with the given extensions. */
public interface SoundFileFactory {
    SoundFile create();

    String[] getExtensions();
}
