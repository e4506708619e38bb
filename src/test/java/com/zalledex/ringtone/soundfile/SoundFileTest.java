package com.zalledex.ringtone.soundfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaFormat;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import m4a.M4aHeaderWriter;

/**
 * CheapM4A and the .m4a header. The shadow codecs get a fake AAC: an 8-byte frame whose first short
 * v decodes to 1024 samples per channel of v, v+1, v, v+1...; the encoder turns each 1024-sample
 * stereo chunk into an 8-byte frame holding its first two sample pairs. Source frame k holds
 * v = 16(k+1)², so its gain is 4(k+1). The rate is 8000 Hz.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundFileTest {
    public static final int RATE = 8000;
    public static int encoded;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        codecs();
    }

    public static void codecs() {
        encoded = 0;
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(8, 8192, new ShadowMediaCodec.CodecConfig.Codec() {
            int channels;

            @Override
            public void onConfigured(MediaFormat format, android.view.Surface s, android.media.MediaCrypto c, int flags) {
                channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            }

            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                if (!in.hasRemaining()) return;
                short v = in.order(ByteOrder.LITTLE_ENDIAN).getShort(in.position());
                for (int j = 0; j < 1024 * channels; j++) out.putShort((short) (v + (j / channels & 1)));
            }
        }));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(8192, 64, (in, out) -> {
            if (in.remaining() != 4096) return;
            encoded++;
            for (int i = 0; i < 8; i++) out.put(in.get());
        }));
    }

    /** Writes an audio file of the given frame values and tells the extractor its one track. */
    public static File track(File file, int channels, int... values) throws Exception {
        ByteBuffer data = ByteBuffer.allocate(values.length * 8).order(ByteOrder.LITTLE_ENDIAN);
        for (int v : values) data.putShort((short) v).putShort((short) 0).putInt(0);
        Files.write(file.toPath(), data.array());
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, RATE, channels);
        format.setLong(MediaFormat.KEY_DURATION, values.length * 1024 * 1000000L / RATE);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, data.array());
        return file;
    }

    public static int[] squares(int frames) {
        int[] values = new int[frames];
        for (int k = 0; k < frames; k++) values[k] = 16 * (k + 1) * (k + 1);
        return values;
    }

    /** Parses a written .m4a; every box must fit its parent and the boxes must fill the file. */
    public static class M4a {
        public final Map<String, ByteBuffer> boxes = new HashMap<>();
        public int channels, duration, frames, rate;
        public short[][] samples;

        public M4a(byte[] data) {
            parse(data, 0, data.length, "");
            ByteBuffer stsz = boxes.get("moov/trak/mdia/minf/stbl/stsz"), stts = boxes.get("moov/trak/mdia/minf/stbl/stts");
            frames = stsz.getInt(8);
            assertEquals(1, stts.getInt(4));
            assertEquals(frames, stts.getInt(8));
            assertEquals(1024, stts.getInt(12));
            duration = boxes.get("moov/trak/mdia/mdhd").getInt(16);
            assertEquals(frames * 1024, duration);
            rate = boxes.get("moov/trak/mdia/mdhd").getInt(12);
            channels = boxes.get("moov/trak/mdia/minf/stbl/stsd").getShort(8 + 8 + 16);
            int offset = boxes.get("moov/trak/mdia/minf/stbl/stco").getInt(8), total = 0;
            samples = new short[frames][];
            for (int i = 0; i < frames; i++) {
                int size = stsz.getInt(12 + 4 * i);
                ByteBuffer frame = ByteBuffer.wrap(data, offset + total, size).order(ByteOrder.LITTLE_ENDIAN);
                samples[i] = new short[size / 2];
                frame.asShortBuffer().get(samples[i]);
                total += size;
            }
            assertEquals(data.length, offset + total);
            assertEquals(total, boxes.get("mdat").capacity());
        }

        public static M4a read(File file) throws Exception {
            return new M4a(Files.readAllBytes(file.toPath()));
        }

        private void parse(byte[] data, int from, int to, String prefix) {
            while (from < to) {
                int size = ByteBuffer.wrap(data).getInt(from);
                String type = new String(data, from + 4, 4, StandardCharsets.US_ASCII);
                assertTrue(type, size >= 8 && from + size <= to);
                boxes.put(prefix + type, ByteBuffer.wrap(data, from + 8, size - 8).slice());
                if ("moov trak mdia minf stbl dinf".contains(type)) parse(data, from + 8, from + size, prefix + type + "/");
                from += size;
            }
            assertEquals(to, from);
        }

        /** The first sample of each frame: the value the fake codec carries through. */
        public int[] values() {
            return Arrays.stream(samples).mapToInt(s -> s[0]).toArray();
        }
    }

    /** Frames from-to of the values, then to2-end2 and so on; silence past the end. */
    private static int[] frames(int[] values, int... ranges) {
        IntStream all = IntStream.empty();
        for (int i = 0; i < ranges.length; i += 2) {
            all = IntStream.concat(all, IntStream.range(ranges[i], ranges[i + 1]).map(k -> k < values.length ? values[k] : 0));
        }
        return all.toArray();
    }

    @Test
    public void loadsSavesCutsAndPastes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int[] v = squares(20);
        List<Double> progress = new ArrayList<>();
        SoundFile sound = SoundFile.create(track(folder.newFile("song.aac"), 2, v).getPath(), f -> progress.add(f));

        assertEquals(20, sound.getFrameCount());
        assertEquals(20 * 1024, sound.getNumSamples());
        assertEquals("AAC", sound.getExtension());
        for (int k = 0; k < 20; k++) assertEquals(4 * (k + 1), sound.getFrameGains()[k]);
        assertEquals(v[3] + 1, sound.getSamples().get(2 * (3 * 1024 + 1) + 1));
        assertEquals(0.75 + 0.25 * 19 / 20, progress.get(progress.size() - 1), 1e-9);

        // Frame index 5 starts at byte 5 × 1024 × 4; ten frames are kept and the 2048-sample pad
        // that flushes the encoder adds the next two.
        File segment = folder.newFile("segment.aac");
        sound.saveSegmentToFile(segment, 5, 10);
        M4a m4a = M4a.read(segment);
        assertEquals(encoded, m4a.frames);
        assertArrayEquals(frames(v, 5, 17), m4a.values());
        assertEquals((10 + 2) * 1024, m4a.duration);

        // Frames 2-13 without 6-8, then the removed part goes to the temp copy.
        encoded = 0;
        File range = folder.newFile("range.aac");
        sound.saveRangeToFile(context, range, 2, 6, 9, 14);
        m4a = M4a.read(range);
        assertArrayEquals(frames(v, 2, 6, 9, 16), m4a.values());
        assertEquals(encoded - 5, m4a.frames); // the temp copy below took 5 of the encoded frames
        File temp = new File(context.getCacheDir(), "ringPod_copy_temp.aac");
        int[] copied = M4a.read(temp).values();
        assertArrayEquals(frames(v, 6, 11), copied);

        // Pasted at frame 4 with the file's 20 frames kept: frames 0-5 (the phase test looks one
        // chunk behind), the copy, then frames 6-19 and the pad's two silent frames, all drained
        // from the encoder; its duration is the frames it lists.
        track(temp, 2, copied);
        File pasted = folder.newFile("pasted.aac");
        sound.encodeFromTempToFile(context, pasted, 4, 20);
        m4a = M4a.read(pasted);
        int[] expected = frames(IntStream.concat(IntStream.of(copied), IntStream.of(v)).toArray(), 5, 11, 0, 5, 11, 27);
        assertArrayEquals(expected, m4a.values());
        assertEquals(expected.length * 1024, m4a.duration);

        // Removing nothing leaves only the pad's two frames for the temp copy, which the empty
        // encode buffer must grow to hold.
        sound.saveRangeToFile(context, range, 2, 6, 6, 14);
        assertArrayEquals(frames(v, 6, 8), M4a.read(temp).values());
        // A target that cannot be opened is reported, not shown as saved.
        assertThrows(IOException.class, () -> sound.saveRangeToFile(context, new File(folder.getRoot(), "no/range.aac"), 2, 6, 9, 14));
    }

    @Test
    public void monoIsEncodedAsStereo() throws Exception {
        SoundFile sound = SoundFile.create(track(folder.newFile("mono.ogg"), 1, squares(6)).getPath(), null);
        assertEquals(1, sound.getChannels());
        File out = folder.newFile("out.ogg");
        sound.saveSegmentToFile(out, 1, 3);
        M4a m4a = M4a.read(out);
        assertEquals(2, m4a.channels);
        assertEquals(RATE, m4a.rate);
        assertEquals(5, m4a.frames);
        // Each mono sample goes to both channels: v, v, v+1, v+1.
        assertArrayEquals(new short[]{64, 64, 65, 65}, m4a.samples[0]);
        // AudioSpecificConfig: AAC LC, rate index 11 (8000 Hz), 2 channels.
        ByteBuffer stsd = m4a.boxes.get("moov/trak/mdia/minf/stbl/stsd");
        assertEquals(2 << 11 | 11 << 7 | 2 << 3, stsd.getShort(stsd.capacity() - 5));
    }

    @Test
    public void falseFromReportProgressStopsLoading() throws Exception {
        List<Double> progress = new ArrayList<>();
        SoundFile sound = SoundFile.create(track(folder.newFile("song.flac"), 2, squares(8)).getPath(), f -> !progress.add(f));
        assertEquals(1, progress.size());
        assertEquals(0, sound.getFrameCount());
        assertNull(sound.getSamples());
    }

    @Test
    public void headerListsTheWrittenFrames() throws Exception {
        byte[] header = M4aHeaderWriter.buildHeader(RATE, 2, new int[]{10, 20, 30, 0, 0}, 128000);
        M4a m4a = new M4a(Arrays.copyOf(header, header.length + 60));
        assertEquals(3, m4a.frames);
        assertEquals(3 * 1024, m4a.boxes.get("moov/mvhd").getInt(16));
        assertEquals(15, m4a.samples[2].length);
        assertEquals("ftypM4A ", new String(header, 4, 8, StandardCharsets.US_ASCII));

        // A rate outside the table follows the escape index 15: five config bytes, type 2 first.
        byte[] odd = M4aHeaderWriter.buildHeader(12345, 1, new int[]{4}, 64000);
        m4a = new M4a(Arrays.copyOf(odd, odd.length + 4));
        assertEquals(12345, m4a.rate);
        ByteBuffer stsd = m4a.boxes.get("moov/trak/mdia/minf/stbl/stsd");
        assertEquals(5, stsd.get(stsd.capacity() - 9));
        assertEquals(0x17, stsd.get(stsd.capacity() - 8));
    }
}
