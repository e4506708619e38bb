package m4a;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * The .m4a header (ISO/IEC 14496-12) for one AAC-LC track whose raw frames follow it directly:
 * ftyp, moov with the sample table, and the mdat box header. Every frame lasts 1024 samples.
 */
public class M4aHeaderWriter {
    private static final int[] RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
    private static final int[] MATRIX = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};

    public static byte[] buildHeader(int sampleRate, int numChannels, int[] frameSizes, int bitrate) {
        // The encoder fills the table from the front; the slots after the last written frame stay zero.
        int count = 0, dataSize = 0, maxFrame = 0;
        while (count < frameSizes.length && frameSizes[count] > 0) {
            dataSize += frameSizes[count];
            maxFrame = Math.max(maxFrame, frameSizes[count++]);
        }
        int duration = count * 1024;
        byte[] sizes = new byte[count * 4];
        ByteBuffer.wrap(sizes).asIntBuffer().put(frameSizes, 0, count);

        // AudioSpecificConfig (ISO/IEC 14496-3): object type 2 (AAC LC), sampling frequency index or
        // 0xF with the 24-bit rate, channel configuration, then three zero GASpecificConfig bits.
        int index = 0;
        while (index < RATES.length && RATES[index] != sampleRate) index++;
        long config = index < RATES.length
                ? (2L << 11 | (long) index << 7 | numChannels << 3) << 24
                : 2L << 35 | 0xFL << 31 | (long) sampleRate << 7 | numChannels << 3;
        byte[] asc = new byte[index < RATES.length ? 2 : 5];
        for (int i = 0; i < asc.length; i++) asc[i] = (byte) (config >> (32 - 8 * i));

        // Object type 0x40 (MPEG-4 audio), stream type 5 (audio), 24-bit buffer size, max and average bitrate.
        byte[] decoderConfig = ByteBuffer.allocate(13).putInt(0x40150000 | maxFrame >> 8).put((byte) maxFrame)
                .putInt(bitrate).putInt(bitrate).array();
        byte[] esds = box("esds", ints(0), descriptor(3, new byte[]{0, 1, 0},
                descriptor(4, decoderConfig, descriptor(5, asc)), descriptor(6, new byte[]{2})));
        byte[] mp4a = box("mp4a", ints(0, 1, 0, 0, numChannels << 16 | 16, 0, sampleRate << 16), esds);

        byte[] stbl = box("stbl",
                box("stsd", ints(0, 1), mp4a),
                box("stts", ints(0, 1, count, 1024)),
                box("stsc", ints(0, 1, 1, count, 1)),
                box("stsz", ints(0, 0, count), sizes),
                box("stco", ints(0, 1, 0)));
        byte[] minf = box("minf", box("smhd", ints(0, 0)),
                box("dinf", box("dref", ints(0, 1), box("url ", ints(1)))), stbl);
        byte[] mdia = box("mdia", box("mdhd", ints(0, 0, 0, sampleRate, duration, 0x55C40000)),
                box("hdlr", ints(0, 0), ascii("soun"), ints(0, 0, 0), ascii("SoundHandler\0")), minf);
        byte[] trak = box("trak", box("tkhd", ints(7, 0, 0, 1, 0, duration, 0, 0, 0, 0x01000000), ints(MATRIX), ints(0, 0)), mdia);
        byte[] moov = box("moov", box("mvhd", ints(0, 0, 0, sampleRate, duration, 0x10000, 0x01000000, 0, 0),
                ints(MATRIX), ints(0, 0, 0, 0, 0, 0, 2)), trak);
        byte[] ftyp = box("ftyp", ascii("M4A "), ints(0), ascii("M4A mp42isom"));

        byte[] header = cat(ftyp, moov, ints(8 + dataSize), ascii("mdat"));
        // stco is the last box of moov, so its one chunk offset is moov's last four bytes: the
        // first frame starts right after the header.
        ByteBuffer.wrap(header).putInt(ftyp.length + moov.length - 4, header.length);
        return header;
    }

    private static byte[] box(String type, byte[]... parts) {
        byte[] body = cat(parts);
        return cat(ints(8 + body.length), ascii(type), body);
    }

    /** An MPEG-4 descriptor: tag, one-byte length, contents. */
    private static byte[] descriptor(int tag, byte[]... parts) {
        byte[] body = cat(parts);
        return cat(new byte[]{(byte) tag, (byte) body.length}, body);
    }

    private static byte[] ints(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 4);
        for (int value : values) buffer.putInt(value);
        return buffer.array();
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part, 0, part.length);
        return out.toByteArray();
    }
}
