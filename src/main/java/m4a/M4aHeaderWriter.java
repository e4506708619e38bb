package m4a;

public class M4aHeaderWriter {
    public static byte[] buildHeader(int sampleRate, int numChannels, int[] frameSizes, int bitrate) {
        throw new UnsupportedOperationException();
    }
}
