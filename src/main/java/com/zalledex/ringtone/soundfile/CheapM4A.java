/*
 * Decodes an audio file into one in-memory buffer of 16-bit PCM with MediaExtractor and
 * MediaCodec. From that buffer it derives per-frame peak gains and estimated frame sizes, and it
 * re-encodes chosen parts as AAC behind a header from M4aHeaderWriter. loadFile must run first:
 * every save and encode method reads sampleRate, channels and the shared decodedBytes, and sets
 * its position before reading. A cut writes the kept audio to the target and the removed frames to
 * a fixed temp file. A paste decodes that temp file into secondSource and feeds the encoder from
 * both buffers in turn, with frame indices of 1024 samples turned into seconds and back into byte
 * offsets.
 */
package com.zalledex.ringtone.soundfile;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.rZQB.iRjuwl;

import m4a.M4aHeaderWriter;
import output.OutputTarget;
import util.ResultCode;
import util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * CheapM4A is an implementation of SoundFile that decodes audio with
 * MediaExtractor and MediaCodec and writes edited ranges as AAC in an
 * M4A container.
 */
public class CheapM4A extends SoundFile {
    /**
     * Upper-cased by getExtension; loadFile stores an mp3 extension as m4a, so an MP3 source
     * reports M4A.
     */
    private String extension;
    /**
     * Kilobits per second over the whole file, from file size and decoded duration; it also sizes
     * the estimated frameLengths and frameOffsets.
     */
    private int avgBitrate;
    /**
     * Channel count of the decoded PCM; every byte offset into decodedBytes is a sample index
     * times 2 * channels.
     */
    private int channels;
    /**
     * Rate of the decoded PCM, doubled in loadFile for HE-AAC tracks; every frame-to-seconds
     * conversion divides by it.
     */
    private int sampleRate;
    private int numSamples;  // Number of per-channel samples
    /**
     * Interleaved 16-bit PCM of the whole file. Its position is shared state: each encoder sets it
     * before reading and leaves it wherever it stopped, so no caller can rely on it between calls.
     */
    private ByteBuffer decodedBytes;
    /**
     * Little-endian short view over decodedBytes starting at its first byte; reading it moves only
     * its own position, not the byte buffer's.
     */
    private ShortBuffer shortSamples;
    /**
     * Source size in bytes, cast to int; feeds the decode progress ratio, the growth estimate for
     * decodedBytes and avgBitrate.
     */
    private int fileSize;
    /**
     * One value per 1024-sample frame: the square root of the peak channel-averaged amplitude.
     */
    private int[] frameGains;
    /**
     * Estimated byte length of each frame from avgBitrate, the same value for every frame rather
     * than one parsed from the file.
     */
    private int[] frameLengths;
    /**
     * Estimated byte offset of frame i: i times the per-frame estimate, computed in float.
     */
    private int[] frameOffsets;
    /**
     * numSamples divided by 1024 and rounded up, so a final partial frame counts as a frame.
     */
    private int frameCount;

    /**
     * Decoded copy of the temp segment, replaced on each encodeFromTemp or encodeFromTempToFile
     * call and read by both encodeWithSecondSource methods for its PCM, rate and channels.
     */
    CheapM4A secondSource;

    /**
     * Returns a factory that builds empty instances; loadFile must be called on each before use.
     * From API 24 (N) on, the extension list also includes opus, mid and midi.
     */
    public static SoundFileFactory getFactory() {
        return new SoundFileFactory() {
            @Override
            public SoundFile create() {
                return new CheapM4A();
            }
            @Override
            public String[] getExtensions() {
                //noinspection InlinedApi
                return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ?
                        new String[]{"aac", "ogg", "flac", "opus", "mid", "midi", "oga"} :
                        new String[]{"aac", "ogg", "flac", "oga"};
            }
        };
    }

    public class InvalidInputException extends Exception{

    }
    /**
     * Renders the full stack trace of e into a String so that Log.e can take it as one message.
     */
    private String stackTraceOf(Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }

    /**
     * Encodes frames [startFrame, endFrame) into a temp file with a fixed name, which
     * encodeFromTemp and encodeFromTempToFile later decode again; each call overwrites the
     * previous copy. It returns FAILURE without encoding when the loaded source is that temp file.
     * Example: startFrame 100 and endFrame 150 encode 50 frames, 51200 samples.
     */
    @Override
    public int saveAsTempCopy(Context context, int startFrame, int endFrame) throws IOException {
        String parentDir = StorageUtil.getTempDirectory(context);
        new File(parentDir).mkdirs();
        // Same directory and name as encodeFromTemp reads, so a cut must be saved here before a
        // paste can use it.
        File outFile = new File(parentDir + "/ringPod_copy_temp.aac");
        outFile.createNewFile();

        if(sourceFile.getPath().equals(outFile.getPath())){
            // don't overwrite source file with itself
            return ResultCode.FAILURE;
        }
        // endFrame before startFrame gives a negative count, which reaches ByteBuffer.allocate in
        // saveSegmentToFile and makes it throw.
        int numFrames = endFrame-startFrame;
        saveSegmentToFile(outFile, startFrame, numFrames);

        return ResultCode.SUCCESS;
    }

    /**
     * Writes [startFrame, endFrame) minus [removeStartFrame, removeEndFrame) to target. It
     * then stores the removed range in the temp file so it can be pasted back with encodeFromTemp.
     * All four positions are frame indices.
     */
    @Override
    public int saveRange(Context context, OutputTarget target,
                         int startFrame, int removeStartFrame, int removeEndFrame, int endFrame) throws IOException {
        // Frame indices become seconds as frame * 1024 / sampleRate; at 44100 Hz frame 100 is
        // about 2.322 s. encodeRange turns these back into sample and byte offsets.
        float startTime = ((float)startFrame)*getSamplesPerFrame()/sampleRate;
        float endTime = ((float)endFrame)*getSamplesPerFrame()/sampleRate;
        float remStartTime = ((float)removeStartFrame)*getSamplesPerFrame()/sampleRate;
        float remEndTime = ((float)removeEndFrame)*getSamplesPerFrame()/sampleRate;
        // The target is written before the removed range is copied, and the temp copy is made even
        // when encodeRange returns early for a range too short to encode.
        encodeRange(context, target, startTime, remStartTime, remEndTime, endTime);
        // encodeRange leaves decodedBytes where it stopped reading; rewinding puts the shared
        // position back at 0 before the temp copy is encoded.
        decodedBytes.rewind();
        // The temp copy holds only the removed frames [removeStartFrame, removeEndFrame); its
        // result code is not checked, and SUCCESS is returned either way.
        saveAsTempCopy(context, removeStartFrame, removeEndFrame);

        return ResultCode.SUCCESS;
    }
    /**
     * Same conversion and call order as saveRange, writing the kept audio to a plain File through
     * encodeRangeToFile.
     */
    @Override
    public int saveRangeToFile(Context context, File target,
                         int startFrame, int removeStartFrame, int removeEndFrame, int endFrame) throws IOException {
        float startTime = ((float)startFrame)*getSamplesPerFrame()/sampleRate;
        float endTime = ((float)endFrame)*getSamplesPerFrame()/sampleRate;
        float remStartTime = ((float)removeStartFrame)*getSamplesPerFrame()/sampleRate;
        float remEndTime = ((float)removeEndFrame)*getSamplesPerFrame()/sampleRate;
        encodeRangeToFile(target, startTime, remStartTime, remEndTime, endTime);
        decodedBytes.rewind();
        saveAsTempCopy(context, removeStartFrame, removeEndFrame);

        return ResultCode.SUCCESS;
    }

    /**
     * Encodes this file's PCM from startTime to endTime, skipping the span from remStartTime to
     * remEndTime, as AAC into target. Each time is truncated to a whole sample before being
     * multiplied by 2 * channels, so every byte offset falls on a sample-frame boundary. Example,
     * stereo at 44100 Hz: 2.322 s is about 102400 samples, about byte 409600.
     */
    private void encodeRange(Context context, OutputTarget target, float startTime, float remStartTime, float remEndTime, float endTime) throws IOException {
        int startByte = ((int) (startTime * sampleRate)) * 2 * channels;
        int remStartByte = ((int) (remStartTime * sampleRate)) * 2 * channels;
        int remEndByte = ((int) (remEndTime * sampleRate)) * 2 * channels;
        // Length kept after the cut. Example: 0 to 10 s with 2 to 3 s removed keeps 9 s, 396900
        // samples at 44100 Hz.
        float durationInSeconds = endTime - startTime - (remEndTime - remStartTime);
        int durationInSamples = (int) (durationInSeconds * sampleRate);

        // Mono input is encoded as stereo, so the encoder sees at least two channels; the bitrate
        // is 64 kbps per encoded channel, 128000 for mono or stereo.
        int numChannels = (channels == 1) ? 2 : channels;
        int bitrate = 64000 * numChannels;
        MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        MediaFormat format = MediaFormat.createAudioFormat(
                MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, numChannels);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);

        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();

        int bytesPerSecond = bitrate / 8;
        // First guess at the output size, 10% above the nominal bitrate. At 128000 bit/s, or 16000
        // bytes per second, 9 s reserves 158400 bytes; the buffer grows later if the encoder
        // produces more.
        int expectedEncodedBytes = (int) (durationInSeconds * bytesPerSecond * 1.1);
        // nothing to encode for very short ranges
        if (expectedEncodedBytes < 10) {
            // For one or two channels the threshold is under about 0.57 ms at 17600 bytes per
            // second. A negative length from reversed times also lands here, and the codec is shut
            // down without target being opened or written.
            codec.stop();
            codec.release();
            return;
        }

        ByteBuffer encodedBytes = ByteBuffer.allocate(expectedEncodedBytes);

        // Array-based buffer access: the indices from dequeueInputBuffer and dequeueOutputBuffer
        // select entries here, and the output array is fetched again on
        // INFO_OUTPUT_BUFFERS_CHANGED.
        ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
        ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();

        MediaCodec.BufferInfo outBufferInfo =
                new MediaCodec.BufferInfo();
        
        // chunk counts bytes per channel: 2048 bytes of 16-bit PCM is 1024 samples, so each queued
        // buffer holds one 1024-sample frame, which is 4096 bytes for stereo.
        final int chunk = 2048;
        int chunkInputBytes = chunk * numChannels;
        byte[] inputBytes = new byte[chunkInputBytes];
        byte[] outputBytes = null;
        
        boolean sawInputEOS = false;
        
        int numInputFrames = 0;
        // mono input fills half a chunk and is expanded to stereo
        int decodedSamplesSize = (channels == 1) ? chunkInputBytes / 2 : chunkInputBytes;

        //position decodedBytes at start point
        decodedBytes.position(startByte);
        durationInSamples += chunk; //pad with one extra chunk
        // One size slot per expected output buffer: the padded sample count over 1024, plus one,
        // plus one more if there is a remainder. Example: 396900 + 2048 = 398948 gives 389 + 2 =
        // 391 slots.
        int expectedEncodedSamples = (durationInSamples / 1024 + ((durationInSamples % 1024 == 0) ? 1 : 2));
        int[] encodedSamplesSizes = new int[expectedEncodedSamples];
        int encodedSamplesSizeIdx = 0;
        // Each pass offers at most one input buffer and drains at most one output buffer, both
        // with a 100 µs timeout, until an output buffer carries the end-of-stream flag.
        while (true) {

            // Feed more data to the encoder, if input EOS has not yet
            // been signaled.
            int inputIndex = codec.dequeueInputBuffer(100);
            if (!sawInputEOS && inputIndex >= 0) {
                // durationInSamples falls by 1024 per queued buffer, so end of stream follows once
                // the budget reaches zero; the 2048 added above allows two more buffers than the
                // kept length alone.
                if(durationInSamples <= 0){
                    codec.queueInputBuffer(inputIndex, 0, 0, -1,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    sawInputEOS = true;

                }else{
                    codecInputBuffers[inputIndex].clear();
                    // An input buffer smaller than one chunk is not filled; continue restarts the
                    // loop before the output side runs.
                    if (chunkInputBytes > codecInputBuffers[inputIndex].remaining()) {
                        continue;
                    }

                    //get the position to determine if we have reached the point
                    // where we should be removing a sublength
                    int currentByte = decodedBytes.position();
                    // The check runs only at chunk starts. Example with 4096-byte stereo chunks
                    // from byte 0 and a cut from 5000 to 20000: reads start at 0 and 4096, then
                    // position 8192 lies inside the cut and jumps to 20000, so bytes 5000 to 8191
                    // are encoded with the first part.
                    if (currentByte >= remStartByte && currentByte < remEndByte) {
                        //try to jump to the end of the range we wish to remove
                        decodedBytes.position(remEndByte);
                    }
                    // remaining() counts to the buffer's limit, which loadFile leaves at the
                    // allocated capacity. The missing tail of the last partial read is zeroed
                    // first and the rest copied, and once nothing remains every buffer is silence.
                    if (decodedBytes.remaining() < decodedSamplesSize) {
                        for(int i = decodedBytes.remaining(); i < decodedSamplesSize; i++) {
                            inputBytes[i] = 0;
                        }
                        decodedBytes.get(inputBytes, 0, decodedBytes.remaining());

                    } else {
                        decodedBytes.get(inputBytes, 0, decodedSamplesSize);
                    }
                    if (channels == 1) {
                        // duplicate each mono sample into both stereo channels, back to front
                        for (int i = decodedSamplesSize - 1; i >= 1; i -= 2) {
                            // First pass with decodedSamplesSize 2048: i = 2047 copies bytes 2046
                            // and 2047 to 4092 through 4095, the last stereo frame; the last pass,
                            // i = 1, copies bytes 0 and 1 to 0 through 3. Each write lands at or
                            // above i - 1, so bytes not yet read stay intact.
                            inputBytes[2 * i + 1] = inputBytes[i];
                            inputBytes[2 * i] = inputBytes[i - 1];
                            inputBytes[2 * i - 1] = inputBytes[2 * i + 1];
                            inputBytes[2 * i - 2] = inputBytes[2 * i];
                        }
                    }
                    // Each buffer is one 1024-sample frame, whatever the channel count.
                    durationInSamples -= 1024;
                    codecInputBuffers[inputIndex].put(inputBytes);
                    // Timestamps count queued buffers, not source position, so the jump over the
                    // cut leaves no gap; at 44100 Hz buffer 10 is stamped 232199 µs.
                    codec.queueInputBuffer(inputIndex, 0, chunkInputBytes, (long) (numInputFrames++ * 1024 * 1E6 / sampleRate), 0);
                }
            }
            
            // Get the index of the next available encoded buffer, process it
            // if we find one.
            int outputIndex = codec.dequeueOutputBuffer(outBufferInfo, 100);
            // Buffers with no data or a negative timestamp are not stored; each stored buffer's
            // size goes into the header table and its bytes are appended to encodedBytes.
            if (outputIndex >= 0 &&
                    outBufferInfo.size > 0 &&
                    outBufferInfo.presentationTimeUs >= 0) {
                // If the encoder emits more buffers than there are slots, later sizes are not
                // recorded while their bytes are still appended.
                if(encodedSamplesSizeIdx<encodedSamplesSizes.length){
                    encodedSamplesSizes[encodedSamplesSizeIdx++] = outBufferInfo.size;
                }
                // outputBytes is reused and replaced only when a larger buffer arrives.
                if (outputBytes == null || outputBytes.length < outBufferInfo.size) {
                    outputBytes = new byte[outBufferInfo.size];
                }
                codecOutputBuffers[outputIndex].get(outputBytes, 0, outBufferInfo.size);
                codecOutputBuffers[outputIndex].clear();
                // The bytes are copied out before release, because the codec may refill a buffer
                // once it is released.
                codec.releaseOutputBuffer(outputIndex, false);
                ByteBuffer encodedBuf;
                // Grows to 20% above the old size plus the output buffer, copying the whole old
                // buffer and restoring the write position: 140800 bytes and a 400-byte buffer
                // become 169440. There is one growth step per output buffer.
                if(encodedBytes.remaining()<outBufferInfo.size){
                    //reallocate
                    expectedEncodedBytes = (int) ((expectedEncodedBytes + outBufferInfo.size) * 1.2);
                    encodedBuf = ByteBuffer.allocate(expectedEncodedBytes);
                    int pos = encodedBytes.position();
                    encodedBytes.rewind();
                    encodedBuf.put(encodedBytes);
                    encodedBuf.position(pos);
                }else{
                    encodedBuf = encodedBytes;
                }
                encodedBuf.put(outputBytes, 0, outBufferInfo.size);
                encodedBytes = encodedBuf;

            } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                codecOutputBuffers = codec.getOutputBuffers();
            }
            // All buffers processed, can quit now.
            if (((outBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)) {
                break;
            }
        }

            // The write position is the total encoded size; rewinding lets the copy loop read from
            // byte 0 up to encodedSize rather than to the capacity.
            int encodedSize = encodedBytes.position();
            encodedBytes.rewind();
            // Clean up the codec

            codec.stop();
            // The codec is stopped and released before the output is opened, so a write failure
            // does not leave it running.
            codec.release();

            byte [] copyBytes = new byte[4096];
            // target's URI is opened for writing through the ContentResolver; try-with-resources
            // closes both the descriptor and the stream, also when writing fails.
            try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(target.getUri(), "w");
                 FileOutputStream outputStream = new FileOutputStream(pfd.getFileDescriptor())) {

                // The header needs the complete size table, which is why all encoded output is
                // kept in memory until end of stream; unused slots at the end of the array are
                // passed as zeros.
                byte[] header = M4aHeaderWriter.buildHeader(sampleRate, numChannels, encodedSamplesSizes, bitrate);
                outputStream.write(header);
                int toTransfer;
                // Copies 4096-byte blocks while more than 4096 bytes remain, then the tail.
                // Example: 10000 bytes go out as 4096, 4096 and 1808; exactly 8192 go out as one
                // block in the loop and a 4096-byte tail.
                while ((toTransfer = encodedSize - encodedBytes.position()) > 4096) {
                    encodedBytes.get(copyBytes);
                    outputStream.write(copyBytes);
                }
                if((toTransfer = encodedSize-encodedBytes.position())>0){
                    encodedBytes.get(copyBytes, 0, toTransfer);
                    outputStream.write(copyBytes, 0, toTransfer);
                }
                outputStream.close();

            } catch (IOException ex) {
                Log.e("Ringdroid", "Failed to create the .m4a file.");
                Log.e("Ringdroid", stackTraceOf(ex));
                throw ex;
            }catch(NullPointerException nex) {
                Log.e("Ringdroid", "Failed to create the .m4a file.");
                Log.e("Ringdroid", stackTraceOf(nex));
                throw new IOException(nex);
            }

    }
    /**
     * Same encoding as encodeRange, writing to a plain File. I/O failures while writing are
     * logged and thrown on.
     */
    private void encodeRangeToFile(File target, float startTime, float remStartTime, float remEndTime, float endTime) throws IOException {
        int startByte = ((int) (startTime * sampleRate)) * 2 * channels;
        int remStartByte = ((int) (remStartTime * sampleRate)) * 2 * channels;
        int remEndByte = ((int) (remEndTime * sampleRate)) * 2 * channels;
        // The cut is also taken out of the duration: the encoder stops after the kept length plus
        // the pad, even though decodedBytes jumps over the cut.
        float durationInSeconds = endTime - startTime - (remEndTime - remStartTime);
        int durationInSamples = (int) (durationInSeconds * sampleRate);

        int numChannels = (channels == 1) ? 2 : channels;
        int bitrate = 64000 * numChannels;
        MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        MediaFormat format = MediaFormat.createAudioFormat(
                MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, numChannels);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);

        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();

        int bytesPerSecond = bitrate / 8;
        // For mono or stereo sources this is 17600 bytes per second of kept audio; a 1 s range
        // reserves 17600 bytes.
        int expectedEncodedBytes = (int) (durationInSeconds * bytesPerSecond * 1.1);
        // nothing to encode for very short ranges
        if (expectedEncodedBytes < 10) {
            // Ranges under about 0.57 ms, and reversed ranges with a negative length, stop the
            // codec and return before target is opened.
            codec.stop();
            codec.release();
            return;
        }

        ByteBuffer encodedBytes = ByteBuffer.allocate(expectedEncodedBytes);

        ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
        ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();

        MediaCodec.BufferInfo outBufferInfo =
                new MediaCodec.BufferInfo();

        final int chunk = 2048;
        // A stereo buffer is 4096 bytes: 1024 samples times two channels times two bytes.
        int chunkInputBytes = chunk * numChannels;
        byte[] inputBytes = new byte[chunkInputBytes];
        byte[] outputBytes = null;

        boolean sawInputEOS = false;

        int numInputFrames = 0;
        // mono input fills half a chunk and is expanded to stereo
        int decodedSamplesSize = (channels == 1) ? chunkInputBytes / 2 : chunkInputBytes;

        //position decodedBytes at start point
        decodedBytes.position(startByte);
        durationInSamples += chunk; //pad with one extra chunk
        // Example: a 1 s range at 44100 Hz gives 44100 + 2048 = 46148 samples, 45 full frames plus
        // a remainder, so 47 slots.
        int expectedEncodedSamples = (durationInSamples / 1024 + ((durationInSamples % 1024 == 0) ? 1 : 2));
        int[] encodedSamplesSizes = new int[expectedEncodedSamples];
        int encodedSamplesSizeIdx = 0;
        while (true) {

            // Feed more data to the encoder, if input EOS has not yet
            // been signaled.
            int inputIndex = codec.dequeueInputBuffer(100);
            if (!sawInputEOS && inputIndex >= 0) {
                // Once the kept length plus the pad has been queued, an empty buffer flagged end
                // of stream tells the encoder to flush, and sawInputEOS stops further input.
                if(durationInSamples <= 0){
                    codec.queueInputBuffer(inputIndex, 0, 0, -1,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    sawInputEOS = true;

                }else{
                    codecInputBuffers[inputIndex].clear();
                    if (chunkInputBytes > codecInputBuffers[inputIndex].remaining()) {
                        continue;
                    }

                    //get the position to determine if we have reached the point
                    // where we should be removing a sublength
                    int currentByte = decodedBytes.position();
                    // A chunk that would start inside [remStartByte, remEndByte) starts at
                    // remEndByte instead; a position already past remEndByte is never moved back.
                    if (currentByte >= remStartByte && currentByte < remEndByte) {
                        //try to jump to the end of the range we wish to remove
                        decodedBytes.position(remEndByte);
                    }
                    if (decodedBytes.remaining() < decodedSamplesSize) {
                        for(int i = decodedBytes.remaining(); i < decodedSamplesSize; i++) {
                            inputBytes[i] = 0;
                        }
                        decodedBytes.get(inputBytes, 0, decodedBytes.remaining());

                    } else {
                        decodedBytes.get(inputBytes, 0, decodedSamplesSize);
                    }
                    if (channels == 1) {
                        // duplicate each mono sample into both stereo channels, back to front
                        for (int i = decodedSamplesSize - 1; i >= 1; i -= 2) {
                            // For mono, a read takes 2048 bytes, 1024 samples, and this loop
                            // spreads them over all 4096 bytes of inputBytes.
                            inputBytes[2 * i + 1] = inputBytes[i];
                            inputBytes[2 * i] = inputBytes[i - 1];
                            inputBytes[2 * i - 1] = inputBytes[2 * i + 1];
                            inputBytes[2 * i - 2] = inputBytes[2 * i];
                        }
                    }
                    durationInSamples -= 1024;
                    codecInputBuffers[inputIndex].put(inputBytes);
                    // Stamped from the running buffer count, so the output timeline has no hole
                    // where the cut was.
                    codec.queueInputBuffer(inputIndex, 0, chunkInputBytes, (long) (numInputFrames++ * 1024 * 1E6 / sampleRate), 0);
                }
            }

            // Get the index of the next available encoded buffer, process it
            // if we find one.
            int outputIndex = codec.dequeueOutputBuffer(outBufferInfo, 100);
            if (outputIndex >= 0 &&
                    outBufferInfo.size > 0 &&
                    outBufferInfo.presentationTimeUs >= 0) {
                // Slots fill in output order; sizes beyond the last slot are not recorded.
                if(encodedSamplesSizeIdx<encodedSamplesSizes.length){
                    encodedSamplesSizes[encodedSamplesSizeIdx++] = outBufferInfo.size;
                }
                if (outputBytes == null || outputBytes.length < outBufferInfo.size) {
                    outputBytes = new byte[outBufferInfo.size];
                }
                codecOutputBuffers[outputIndex].get(outputBytes, 0, outBufferInfo.size);
                codecOutputBuffers[outputIndex].clear();
                codec.releaseOutputBuffer(outputIndex, false);
                ByteBuffer encodedBuf;
                // Growth rule shared by all encoders: (old capacity + this buffer) * 1.2, copying
                // the whole old buffer and restoring the write position.
                if(encodedBytes.remaining()<outBufferInfo.size){
                    //reallocate
                    expectedEncodedBytes = (int) ((expectedEncodedBytes + outBufferInfo.size) * 1.2);
                    encodedBuf = ByteBuffer.allocate(expectedEncodedBytes);
                    int pos = encodedBytes.position();
                    encodedBytes.rewind();
                    encodedBuf.put(encodedBytes);
                    encodedBuf.position(pos);
                }else{
                    encodedBuf = encodedBytes;
                }
                encodedBuf.put(outputBytes, 0, outBufferInfo.size);
                encodedBytes = encodedBuf;

            } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // The codec can replace its output buffer array; fetching it again keeps
                // outputIndex pointing into the current one.
                codecOutputBuffers = codec.getOutputBuffers();
            }
            // All buffers processed, can quit now.
            if (((outBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)) {
                break;
            }
        }

        // encodedSize is taken before rewinding, and the copy below stops there rather than at the
        // buffer's capacity.
        int encodedSize = encodedBytes.position();
        encodedBytes.rewind();
        // Clean up the codec

        codec.stop();
        // Released before target is opened, so a failed write does not leave the encoder running.
        codec.release();

        byte [] copyBytes = new byte[4096];
        // FileOutputStream creates or truncates target, and try-with-resources closes it on every
        // path.
        try (FileOutputStream outputStream = new FileOutputStream(target)) {

            // The header comes first and needs the full size table, so nothing is written until
            // encoding has finished.
            byte[] header = M4aHeaderWriter.buildHeader(sampleRate, numChannels, encodedSamplesSizes, bitrate);
            outputStream.write(header);
            int toTransfer;
            // Example: 17000 encoded bytes go out as four 4096-byte blocks and a 616-byte tail.
            while ((toTransfer = encodedSize - encodedBytes.position()) > 4096) {
                encodedBytes.get(copyBytes);
                outputStream.write(copyBytes);
            }
            if((toTransfer = encodedSize-encodedBytes.position())>0){
                encodedBytes.get(copyBytes, 0, toTransfer);
                outputStream.write(copyBytes, 0, toTransfer);
            }
            outputStream.close();

        } catch (IOException ex) {
            Log.e("Ringdroid", "Failed to create the .m4a file.");
            Log.e("Ringdroid", stackTraceOf(ex));
            throw ex;
        }
    }

    /**
     * Loads the temp file written by saveAsTempCopy and encodes this file with that segment
     * inserted after startFrame. The result runs for insertTime plus the segment length and the
     * 2048-sample pad. Both arguments are frame indices.
     */
    @Override
    public int encodeFromTemp(Context context, OutputTarget target, int startFrame, int insertFrame) throws IOException {
        // Both frame indices become seconds at this file's rate; insertTime plus the segment
        // length is where the output ends.
        float startTime = ((float)startFrame)*getSamplesPerFrame()/sampleRate;
        float insertTime = ((float)insertFrame)*getSamplesPerFrame()/sampleRate;

        String parentDir = StorageUtil.getTempDirectory(context);
        new File(parentDir).mkdirs();
        // Same fixed path that saveAsTempCopy writes, so a cut must have been saved first.
        File tempFile = new File(parentDir + "/ringPod_copy_temp.aac");

        // A fresh instance replaces any earlier secondSource and decodes the whole temp file into
        // its own decodedBytes.
        secondSource = new CheapM4A();
        secondSource.loadFile(tempFile);
        // frameCount rounds up, so this can exceed the decoded segment by up to 1023 samples, and
        // phase two zero-fills reads past its end. Example: 51 frames at 44100 Hz last about 1.184
        // s.
        float segmentDuration = ((float)secondSource.frameCount)*getSamplesPerFrame()/secondSource.sampleRate;

        // SUCCESS is returned whenever no exception escapes loading or encoding.
        encodeWithSecondSource(context, target, startTime, insertTime, segmentDuration);
        return ResultCode.SUCCESS;
    }

    /**
     * Same as encodeFromTemp, except that target is created first if absent and written as a plain
     * File.
     */
    @Override
    public int encodeFromTempToFile(Context context, File target, int startFrame, int insertFrame) throws IOException {
        float startTime = ((float)startFrame)*getSamplesPerFrame()/sampleRate;
        float insertTime = ((float)insertFrame)*getSamplesPerFrame()/sampleRate;

        String parentDir = StorageUtil.getTempDirectory(context);
        new File(parentDir).mkdirs();
        File tempFile = new File(parentDir + "/ringPod_copy_temp.aac");
        secondSource = new CheapM4A();
        secondSource.loadFile(tempFile);
        float segmentDuration = ((float)secondSource.frameCount)*getSamplesPerFrame()/secondSource.sampleRate;

        target.createNewFile();
        encodeWithSecondSourceToFile(target, startTime, insertTime, segmentDuration);
        return ResultCode.SUCCESS;
    }

    /**
     * Feeds the encoder from two buffers in three phases driven by timelinePos. First this file
     * from its start until startByte is passed, then secondSource for segmentByteDuration bytes,
     * then this file again until insertByte + segmentByteDuration. Output length is insertTime +
     * segmentDuration plus the 2048-sample pad.
     */
    private void encodeWithSecondSource(Context context, OutputTarget target, float startTime, float insertTime, float segmentDuration) throws IOException {

        // insertByte and startByte are offsets in this file's PCM, while segmentByteDuration uses
        // the segment's own rate and channel count; timelinePos adds positions from both buffers.
        // Example, both stereo at 44100 Hz: startTime 2.322 s gives about byte 409600, and a 1.184
        // s segment gives 208896 bytes.
        int insertByte = ((int)(insertTime * sampleRate)) * 2 * channels;
        int startByte = ((int)(startTime * sampleRate)) * 2 * channels;
        int segmentByteDuration = ((int)(segmentDuration * secondSource.sampleRate)) * 2 * secondSource.channels;
        // No range is removed here: the output is this file up to insertTime plus the whole
        // segment. Example: insertTime 5 s and a 1.184 s segment give about 6.184 s, or 272724
        // samples at 44100 Hz before the pad.
        float durationInSeconds = insertTime + segmentDuration;
        int durationInSamples = (int) (durationInSeconds * sampleRate);

        int numChannels = (channels == 1) ? 2 : channels;
        int bitrate = 64000 * numChannels;
        MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        MediaFormat format = MediaFormat.createAudioFormat(
                MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, numChannels);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);

        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();

        int bytesPerSecond = bitrate / 8;
        // There is no short-range guard here; a negative length reaches ByteBuffer.allocate, which
        // throws IllegalArgumentException.
        int expectedEncodedBytes = (int) (durationInSeconds * bytesPerSecond * 1.1);
        ByteBuffer encodedBytes = ByteBuffer.allocate(expectedEncodedBytes);

        ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
        ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();

        MediaCodec.BufferInfo outBufferInfo =
                new MediaCodec.BufferInfo();

        final int chunk = 2048;
        int chunkInputBytes = chunk * numChannels;
        byte[] inputBytes = new byte[chunkInputBytes];
        byte[] outputBytes = null;

        boolean sawInputEOS = false;

        int numInputFrames = 0;
        // mono input fills half a chunk and is expanded to stereo
        int decodedSamplesSize = (channels == 1) ? chunkInputBytes / 2 : chunkInputBytes;
        // The segment's own channel count decides how many bytes a phase-two read takes, so a mono
        // segment is expanded to stereo like mono source audio.
        int secondSamplesSize = (secondSource.channels == 1) ? chunkInputBytes / 2 : chunkInputBytes;

        //making sure decodedBytes is at start point
        decodedBytes.position(0);
        durationInSamples += chunk; //pad with one extra chunk
        int expectedEncodedSamples = (durationInSamples / 1024 + ((durationInSamples % 1024 == 0) ? 1 : 2));
        int[] encodedSamplesSizes = new int[expectedEncodedSamples];
        int encodedSamplesSizeIdx = 0;
        // timelinePos is sampled before each read and picks the phase for the next buffer. Phase
        // one takes it from decodedBytes alone, and phases two and three take the sum of both
        // buffers' positions.
        int timelinePos = 0;

        // Phase two reads the segment from its current position, so the segment starts at its
        // first byte whatever an earlier paste left.
        secondSource.decodedBytes.position(0);
        while (true) {

            // Feed more data to the encoder, if input EOS has not yet
            // been signaled.
            int inputIndex = codec.dequeueInputBuffer(100);
            if (!sawInputEOS && inputIndex >= 0) {
                // Either limit ends input: the sample budget, or timelinePos passing insertByte +
                // segmentByteDuration. Because this test comes first, one of the three phase tests
                // below matches every other value of timelinePos.
                if(durationInSamples <= 0 || timelinePos > insertByte + segmentByteDuration){
                    codec.queueInputBuffer(inputIndex, 0, 0, -1,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    sawInputEOS = true;

                }else{
                    codecInputBuffers[inputIndex].clear();
                    if (chunkInputBytes > codecInputBuffers[inputIndex].remaining()) {
                        continue;
                    }

                    //get the position to determine if we have reached the point
                    // where we should be feeding data from second source
                    if (timelinePos <= startByte) {
                        // The position is sampled before reading, so the test lags. Example with
                        // 4096-byte chunks and startByte 8192: reads start at 0, 4096, 8192 and
                        // 12288, and phase two begins on the fifth buffer with 16384 bytes read.
                        timelinePos = decodedBytes.position();
                        if (decodedBytes.remaining() < decodedSamplesSize) {
                            for(int i = decodedBytes.remaining(); i < decodedSamplesSize; i++) {
                                inputBytes[i] = 0;
                            }
                            decodedBytes.get(inputBytes, 0, decodedBytes.remaining());

                        } else {
                            decodedBytes.get(inputBytes, 0, decodedSamplesSize);
                        }
                        if (channels == 1) {
                            for (int i = decodedSamplesSize - 1; i >= 1; i -= 2) {
                                inputBytes[2 * i + 1] = inputBytes[i];
                                inputBytes[2 * i] = inputBytes[i - 1];
                                inputBytes[2 * i - 1] = inputBytes[2 * i + 1];
                                inputBytes[2 * i - 2] = inputBytes[2 * i];
                            }
                        }
                        durationInSamples -= 1024;
                        codecInputBuffers[inputIndex].put(inputBytes);
                        codec.queueInputBuffer(inputIndex, 0, chunkInputBytes, (long) (numInputFrames++ * 1024 * 1E6 / sampleRate), 0);
                    } else if (timelinePos > startByte && timelinePos <= startByte + segmentByteDuration) {
                        // decodedBytes stays paused during phase two, so timelinePos grows only
                        // with the segment's position; phase two ends once the sum passes
                        // startByte + segmentByteDuration, with the same one-read lag.
                        timelinePos = decodedBytes.position()+ secondSource.decodedBytes.position();
                        // Reads past the segment's end are zero-filled, as with this file's
                        // buffer.
                        if (secondSource.decodedBytes.remaining() < secondSamplesSize) {
                            for(int i = secondSource.decodedBytes.remaining(); i < secondSamplesSize; i++) {
                                inputBytes[i] = 0;
                            }
                            secondSource.decodedBytes.get(inputBytes, 0, secondSource.decodedBytes.remaining());

                        } else {
                            secondSource.decodedBytes.get(inputBytes, 0, secondSamplesSize);
                        }
                        if (secondSource.channels == 1) {
                            for (int i = secondSamplesSize - 1; i >= 1; i -= 2) {
                                inputBytes[2 * i + 1] = inputBytes[i];
                                inputBytes[2 * i] = inputBytes[i - 1];
                                inputBytes[2 * i - 1] = inputBytes[2 * i + 1];
                                inputBytes[2 * i - 2] = inputBytes[2 * i];
                            }
                        }
                        durationInSamples -= 1024;
                        codecInputBuffers[inputIndex].put(inputBytes);
                        // The stamp uses the segment's sample rate with the same running buffer
                        // count; when both rates match, stamps stay evenly spaced across the
                        // splice.
                        codec.queueInputBuffer(inputIndex, 0, chunkInputBytes, (long) (numInputFrames++ * 1024 * 1E6 / secondSource.sampleRate), 0);

                    } else if (timelinePos > startByte + segmentByteDuration && timelinePos <= insertByte + segmentByteDuration) {
                        // Phase three resumes this file where phase one stopped. Once timelinePos
                        // is past all three ranges, end of stream is queued instead.
                        timelinePos = decodedBytes.position() + secondSource.decodedBytes.position();
                        // Reading resumes where phase one left decodedBytes, so the audio after
                        // the splice continues from the last phase-one chunk while the segment's
                        // fixed position still counts in timelinePos.
                        if (decodedBytes.remaining() < decodedSamplesSize) {
                            for(int i = decodedBytes.remaining(); i < decodedSamplesSize; i++) {
                                inputBytes[i] = 0;
                            }
                            decodedBytes.get(inputBytes, 0, decodedBytes.remaining());

                        } else {
                            decodedBytes.get(inputBytes, 0, decodedSamplesSize);
                        }
                        if (channels == 1) {
                            for (int i = decodedSamplesSize - 1; i >= 1; i -= 2) {
                                inputBytes[2 * i + 1] = inputBytes[i];
                                inputBytes[2 * i] = inputBytes[i - 1];
                                inputBytes[2 * i - 1] = inputBytes[2 * i + 1];
                                inputBytes[2 * i - 2] = inputBytes[2 * i];
                            }
                        }
                        durationInSamples -= 1024;
                        codecInputBuffers[inputIndex].put(inputBytes);
                        // The same counter continues here, so stamps stay contiguous through all
                        // three phases.
                        codec.queueInputBuffer(inputIndex, 0, chunkInputBytes, (long) (numInputFrames++ * 1024 * 1E6 / sampleRate), 0);
                    }
                }
            }

            // Get the index of the next available encoded buffer, process it
            // if we find one.
            int outputIndex = codec.dequeueOutputBuffer(outBufferInfo, 100);
            // Output handling matches the single-source encoders: the size is recorded, the bytes
            // are copied out, the buffer is released, and storage grows by the 1.2 rule when full.
            if (outputIndex >= 0 &&
                    outBufferInfo.size > 0 &&
                    outBufferInfo.presentationTimeUs >= 0) {
                if(encodedSamplesSizeIdx<encodedSamplesSizes.length){
                    encodedSamplesSizes[encodedSamplesSizeIdx++] = outBufferInfo.size;
                }
                if (outputBytes == null || outputBytes.length < outBufferInfo.size) {
                    outputBytes = new byte[outBufferInfo.size];
                }
                codecOutputBuffers[outputIndex].get(outputBytes, 0, outBufferInfo.size);
                codecOutputBuffers[outputIndex].clear();
                codec.releaseOutputBuffer(outputIndex, false);
                ByteBuffer encodedBuf;
                if(encodedBytes.remaining()<outBufferInfo.size){
                    //reallocate
                    expectedEncodedBytes = (int) ((expectedEncodedBytes + outBufferInfo.size) * 1.2);
                    encodedBuf = ByteBuffer.allocate(expectedEncodedBytes);
                    int pos = encodedBytes.position();
                    encodedBytes.rewind();
                    encodedBuf.put(encodedBytes);
                    encodedBuf.position(pos);
                }else{
                    encodedBuf = encodedBytes;
                }
                encodedBuf.put(outputBytes, 0, outBufferInfo.size);
                encodedBytes = encodedBuf;

            } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                codecOutputBuffers = codec.getOutputBuffers();
            }
            // All buffers processed, can quit now.
            if (((outBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)) {
                break;
            }
        }

        // All encoded data sits in memory until end of stream so the header can be written first
        // with the whole size table.
        int encodedSize = encodedBytes.position();
        encodedBytes.rewind();
        // Clean up the codec

        codec.stop();
        codec.release();

        byte [] copyBytes = new byte[4096];
        // Written through target's URI in write mode; try-with-resources closes the descriptor and
        // the stream.
        try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(target.getUri(), "w");
             FileOutputStream outputStream = new FileOutputStream(pfd.getFileDescriptor())) {

            byte[] header = M4aHeaderWriter.buildHeader(sampleRate, numChannels, encodedSamplesSizes, bitrate);
            outputStream.write(header);
            int toTransfer;
            while ((toTransfer = encodedSize - encodedBytes.position()) > 4096) {
                encodedBytes.get(copyBytes);
                outputStream.write(copyBytes);
            }
            if((toTransfer = encodedSize-encodedBytes.position())>0){
                encodedBytes.get(copyBytes, 0, toTransfer);
                outputStream.write(copyBytes, 0, toTransfer);
            }
            outputStream.close();

        } catch (IOException ex) {
            Log.e("Ringdroid", "Failed to create the .m4a file.");
            Log.e("Ringdroid", stackTraceOf(ex));
            throw ex;
        }catch(NullPointerException nex) {
            Log.e("Ringdroid", "Failed to create the .m4a file.");
            Log.e("Ringdroid", stackTraceOf(nex));
            throw new IOException(nex);
        }

    }
    /**
     * Same three-phase splice as encodeWithSecondSource, reading this file and secondSource, but
     * written to a plain File; secondSource must already be loaded, as encodeFromTempToFile does.
     */
    private void encodeWithSecondSourceToFile(File target, float startTime, float insertTime, float segmentDuration) throws IOException {

        int insertByte = ((int)(insertTime * sampleRate)) * 2 * channels;
        int startByte = ((int)(startTime * sampleRate)) * 2 * channels;
        // Example: a mono segment at 22050 Hz lasting 1 s gives 22050 samples times 2 bytes times
        // 1 channel, or 44100 bytes of timeline.
        int segmentByteDuration = ((int)(segmentDuration * secondSource.sampleRate)) * 2 * secondSource.channels;
        float durationInSeconds = insertTime + segmentDuration;
        int durationInSamples = (int) (durationInSeconds * sampleRate);

        int numChannels = (channels == 1) ? 2 : channels;
        int bitrate = 64000 * numChannels;
        MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        MediaFormat format = MediaFormat.createAudioFormat(
                MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, numChannels);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);

        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();

        int bytesPerSecond = bitrate / 8;
        // Mono or stereo sources reserve 17600 bytes per second, so 4 s reserves 70400 bytes.
        int expectedEncodedBytes = (int) (durationInSeconds * bytesPerSecond * 1.1);
        ByteBuffer encodedBytes = ByteBuffer.allocate(expectedEncodedBytes);

        ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
        ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();

        MediaCodec.BufferInfo outBufferInfo =
                new MediaCodec.BufferInfo();

        final int chunk = 2048;
        int chunkInputBytes = chunk * numChannels;
        byte[] inputBytes = new byte[chunkInputBytes];
        byte[] outputBytes = null;

        boolean sawInputEOS = false;

        int numInputFrames = 0;
        // mono input fills half a chunk and is expanded to stereo
        int decodedSamplesSize = (channels == 1) ? chunkInputBytes / 2 : chunkInputBytes;
        int secondSamplesSize = (secondSource.channels == 1) ? chunkInputBytes / 2 : chunkInputBytes;

        //making sure decodedBytes is at start point
        decodedBytes.position(0);
        durationInSamples += chunk; //pad with one extra chunk
        // Example: insertTime 3 s and a 1 s segment at 44100 Hz give 176400 samples, 178448 with
        // the pad, so 174 + 2 = 176 slots.
        int expectedEncodedSamples = (durationInSamples / 1024 + ((durationInSamples % 1024 == 0) ? 1 : 2));
        int[] encodedSamplesSizes = new int[expectedEncodedSamples];
        int encodedSamplesSizeIdx = 0;
        int timelinePos = 0;

        // Phase two reads from the segment's current position, so it has to start at 0.
        secondSource.decodedBytes.position(0);
        while (true) {

            // Feed more data to the encoder, if input EOS has not yet
            // been signaled.
            int inputIndex = codec.dequeueInputBuffer(100);
            if (!sawInputEOS && inputIndex >= 0) {
                // The end-of-stream test comes first; the phase tests below then cover every
                // remaining timelinePos.
                if(durationInSamples <= 0 || timelinePos > insertByte + segmentByteDuration){
                    codec.queueInputBuffer(inputIndex, 0, 0, -1,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    sawInputEOS = true;

                }else{
                    codecInputBuffers[inputIndex].clear();
                    if (chunkInputBytes > codecInputBuffers[inputIndex].remaining()) {
                        continue;
                    }

                    //get the position to determine if we have reached the point
                    // where we should be feeding data from second source
                    if (timelinePos <= startByte) {
                        // Lag example with mono 2048-byte reads and startByte 2048: reads begin at
                        // 0, 2048 and 4096, then timelinePos 4096 exceeds 2048 and phase two
                        // starts.
                        timelinePos = decodedBytes.position();
                        if (decodedBytes.remaining() < decodedSamplesSize) {
                            for(int i = decodedBytes.remaining(); i < decodedSamplesSize; i++) {
                                inputBytes[i] = 0;
                            }
                            decodedBytes.get(inputBytes, 0, decodedBytes.remaining());

                        } else {
                            decodedBytes.get(inputBytes, 0, decodedSamplesSize);
                        }
                        if (channels == 1) {
                            for (int i = decodedSamplesSize - 1; i >= 1; i -= 2) {
                                inputBytes[2 * i + 1] = inputBytes[i];
                                inputBytes[2 * i] = inputBytes[i - 1];
                                inputBytes[2 * i - 1] = inputBytes[2 * i + 1];
                                inputBytes[2 * i - 2] = inputBytes[2 * i];
                            }
                        }
                        durationInSamples -= 1024;
                        codecInputBuffers[inputIndex].put(inputBytes);
                        codec.queueInputBuffer(inputIndex, 0, chunkInputBytes, (long) (numInputFrames++ * 1024 * 1E6 / sampleRate), 0);
                    } else if (timelinePos > startByte && timelinePos <= startByte + segmentByteDuration) {
                        // The sum of both positions is the timeline; for a mono segment each
                        // phase-two read advances it by 2048 bytes, for a stereo one by 4096.
                        timelinePos = decodedBytes.position()+ secondSource.decodedBytes.position();
                        if (secondSource.decodedBytes.remaining() < secondSamplesSize) {
                            for(int i = secondSource.decodedBytes.remaining(); i < secondSamplesSize; i++) {
                                inputBytes[i] = 0;
                            }
                            secondSource.decodedBytes.get(inputBytes, 0, secondSource.decodedBytes.remaining());

                        } else {
                            secondSource.decodedBytes.get(inputBytes, 0, secondSamplesSize);
                        }
                        if (secondSource.channels == 1) {
                            for (int i = secondSamplesSize - 1; i >= 1; i -= 2) {
                                inputBytes[2 * i + 1] = inputBytes[i];
                                inputBytes[2 * i] = inputBytes[i - 1];
                                inputBytes[2 * i - 1] = inputBytes[2 * i + 1];
                                inputBytes[2 * i - 2] = inputBytes[2 * i];
                            }
                        }
                        durationInSamples -= 1024;
                        codecInputBuffers[inputIndex].put(inputBytes);
                        // Stamped at the segment's rate, continuing the shared buffer count.
                        codec.queueInputBuffer(inputIndex, 0, chunkInputBytes, (long) (numInputFrames++ * 1024 * 1E6 / secondSource.sampleRate), 0);

                    } else if (timelinePos > startByte + segmentByteDuration && timelinePos <= insertByte + segmentByteDuration) {
                        // decodedBytes resumes from its phase-one position. This phase ends when
                        // the timeline passes insertByte + segmentByteDuration or the sample
                        // budget runs out.
                        timelinePos = decodedBytes.position() + secondSource.decodedBytes.position();
                        if (decodedBytes.remaining() < decodedSamplesSize) {
                            for(int i = decodedBytes.remaining(); i < decodedSamplesSize; i++) {
                                inputBytes[i] = 0;
                            }
                            decodedBytes.get(inputBytes, 0, decodedBytes.remaining());

                        } else {
                            decodedBytes.get(inputBytes, 0, decodedSamplesSize);
                        }
                        if (channels == 1) {
                            for (int i = decodedSamplesSize - 1; i >= 1; i -= 2) {
                                inputBytes[2 * i + 1] = inputBytes[i];
                                inputBytes[2 * i] = inputBytes[i - 1];
                                inputBytes[2 * i - 1] = inputBytes[2 * i + 1];
                                inputBytes[2 * i - 2] = inputBytes[2 * i];
                            }
                        }
                        durationInSamples -= 1024;
                        codecInputBuffers[inputIndex].put(inputBytes);
                        codec.queueInputBuffer(inputIndex, 0, chunkInputBytes, (long) (numInputFrames++ * 1024 * 1E6 / sampleRate), 0);
                    }
                }
            }

            // Get the index of the next available encoded buffer, process it
            // if we find one.
            int outputIndex = codec.dequeueOutputBuffer(outBufferInfo, 100);
            if (outputIndex >= 0 &&
                    outBufferInfo.size > 0 &&
                    outBufferInfo.presentationTimeUs >= 0) {
                // Sizes are kept only while slots remain; the bytes are appended either way.
                if(encodedSamplesSizeIdx<encodedSamplesSizes.length){
                    encodedSamplesSizes[encodedSamplesSizeIdx++] = outBufferInfo.size;
                }
                if (outputBytes == null || outputBytes.length < outBufferInfo.size) {
                    outputBytes = new byte[outBufferInfo.size];
                }
                codecOutputBuffers[outputIndex].get(outputBytes, 0, outBufferInfo.size);
                codecOutputBuffers[outputIndex].clear();
                codec.releaseOutputBuffer(outputIndex, false);
                ByteBuffer encodedBuf;
                // Example: a 70400-byte buffer that is full when a 380-byte packet arrives grows
                // to (70400 + 380) * 1.2 = 84936 bytes.
                if(encodedBytes.remaining()<outBufferInfo.size){
                    //reallocate
                    expectedEncodedBytes = (int) ((expectedEncodedBytes + outBufferInfo.size) * 1.2);
                    encodedBuf = ByteBuffer.allocate(expectedEncodedBytes);
                    int pos = encodedBytes.position();
                    encodedBytes.rewind();
                    encodedBuf.put(encodedBytes);
                    encodedBuf.position(pos);
                }else{
                    encodedBuf = encodedBytes;
                }
                encodedBuf.put(outputBytes, 0, outBufferInfo.size);
                encodedBytes = encodedBuf;

            } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                codecOutputBuffers = codec.getOutputBuffers();
            }
            // All buffers processed, can quit now.
            if (((outBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)) {
                break;
            }
        }

        int encodedSize = encodedBytes.position();
        encodedBytes.rewind();
        // Clean up the codec

        codec.stop();
        // The codec is released before target is opened, so a write failure cannot leave it
        // running.
        codec.release();

        byte [] copyBytes = new byte[4096];

        // FileOutputStream truncates target, which encodeFromTempToFile has already created.
        try (FileOutputStream outputStream = new FileOutputStream(target)) {

            byte[] header = M4aHeaderWriter.buildHeader(sampleRate, numChannels, encodedSamplesSizes, bitrate);
            outputStream.write(header);
            int toTransfer;
            while ((toTransfer = encodedSize - encodedBytes.position()) > 4096) {
                encodedBytes.get(copyBytes);
                outputStream.write(copyBytes);
            }
            if((toTransfer = encodedSize-encodedBytes.position())>0){
                encodedBytes.get(copyBytes, 0, toTransfer);
                outputStream.write(copyBytes, 0, toTransfer);
            }
            outputStream.close();

        } catch (IOException ex) {
            Log.e("Ringdroid", "Failed to create the .m4a file.");
            Log.e("Ringdroid", stackTraceOf(ex));
            throw ex;
        }catch(NullPointerException nex) {
            Log.e("Ringdroid", "Failed to create the .m4a file.");
            Log.e("Ringdroid", stackTraceOf(nex));
        }

    }

    /**
     * Kilobits per second as computed in loadFile; 0 before a file is loaded.
     */
    @Override
    public int getAvgBitrate() {
        return avgBitrate;
    }

    @Override
    public int getChannels() {
        return channels;
    }

    /**
     * The decoded rate, which for HE-AAC is twice the rate the track declares.
     */
    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * Samples per channel actually decoded, fewer than the declared duration when decoding stops
     * early because memory ran out.
     */
    @Override
    public int getNumSamples() {
        return numSamples;
    }

    /**
     * Null before loadFile. On API 24 and 25 the shared buffer itself is returned, so a caller's
     * reads move the instance's position; on other versions a read-only view shares the content
     * but keeps its own position and limit.
     */
    @Override
    public ShortBuffer getSamples() {
        if(shortSamples != null) {
            return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1)
                    ? shortSamples : shortSamples.asReadOnlyBuffer();
        }
        return null;
    }

    /**
     * The last dot-separated part of the path, upper-cased: song.mp3 gives M4A and tone.ogg gives
     * OGG. Before loadFile, extension is null and toUpperCase throws NullPointerException.
     */
    @Override
    public String getExtension() {
        return extension.toUpperCase();
    }

    /**
     * Every frame conversion uses this constant: frame n starts at sample n * 1024, so frame 100
     * starts at 102400.
     */
    @Override
    public int getSamplesPerFrame() {
        return 1024;
    }

    /**
     * Returns the field itself, so callers share the array with this instance.
     */
    @Override
    public int[] getFrameGains() {
        return frameGains;
    }

    /**
     * Rounded up in loadFile, so a trailing partial frame is included.
     */
    @Override
    public int getFrameCount() {
        return frameCount;
    }


    @Override
    public boolean supportsSeek() {
        return false;
    }
    /**
     * Decodes the first audio track of inputFile into decodedBytes, then computes numSamples,
     * avgBitrate and the per-frame arrays. Progress runs from 0 to 0.75 while decoding and from
     * 0.75 to 1 while gains are computed. If the listener returns false, the method returns at
     * once and leaves the instance partly filled.
     */
    @Override
    public void loadFile(File inputFile) throws IOException {
        MediaExtractor extractor = new MediaExtractor();

        MediaFormat format = null;

        // Stored first so saveAsTempCopy can compare the loaded path with the temp path.
        sourceFile = inputFile;

        // The extension is whatever follows the last dot anywhere in the path.
        String[] components = sourceFile.getPath().split("\\.");
        extension = components[components.length - 1];

        //convert MP3 to M4A for file writing
        if(extension.toLowerCase().equals("mp3")){
            extension ="m4a";
        }

        // fileSize is the denominator of read progress and the numerator of the compression ratio
        // used for growth.
        fileSize = (int)sourceFile.length();


        // The extractor reads the file by path.
        extractor.setDataSource(sourceFile.getPath());
        int numTracks = extractor.getTrackCount();
        // find and select the first audio track present in the file.
        for (int i = 0; i < numTracks; i++) {
            format = extractor.getTrackFormat(i);
            // The first track whose MIME type starts with audio/ is selected, and any later tracks
            // are ignored.
            if (format.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                extractor.selectTrack(i);
                break;
            }
        }


        // Channel count and rate come from the selected track's format rather than from the
        // decoder's output format.
        channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        if (format.getString(MediaFormat.KEY_MIME).startsWith(MediaFormat.MIMETYPE_AUDIO_AAC)) {
            int aacProfile;

            try {
                // getInteger throws when the profile key is absent; the catch turns that into -1,
                // so no doubling happens.
                aacProfile = format.getInteger(MediaFormat.KEY_AAC_PROFILE);
            } catch (NullPointerException e) {
                System.out.println("format.getInteger NullPointerException");
                aacProfile = -1;
            }
            // For HE-AAC the track declares the core rate while decoding yields twice as many
            // samples per second, so 22050 Hz becomes 44100.
            if (aacProfile == MediaCodecInfo.CodecProfileLevel.AACObjectHE) {
                sampleRate *= 2;
            }
        }

        // Expected total number of samples per channel.
        int expectedNumSamples =
            (int)((format.getLong(MediaFormat.KEY_DURATION) / 1000000.f) * sampleRate + 0.5f);        
        
        // The decoder is chosen by the track's MIME type and configured without a surface, so
        // output arrives as raw PCM in byte buffers.
        MediaCodec codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, null, null, 0);
        codec.start();

        ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
        ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();
        
        // The decoded output is stored as little-endian bytes in decodedBytes and read back
        // through the short wrapper shortSamples once decoding is done.
        MediaCodec.BufferInfo outBufferInfo =
                new MediaCodec.BufferInfo();
        
        // Starts at 1 MiB and grows whenever a decoded buffer does not fit.
        decodedBytes = ByteBuffer.allocate(1<<20);
        // Only the very first read can be skipped by the 2-byte check below.
        boolean firstSampleData = true;
        boolean sawInputEOS = false;
        boolean sawOutputEOS = false; 
        int totalSizeRead = 0;
        byte[] outputBytes = null;
        // Largest output buffer size seen so far; outputBytes is reallocated only when a bigger
        // one arrives.
        int bufferSizeHighWaterMark = 0;
        // The label lets an allocation failure inside the retry block leave the whole decode loop.
        outerloop:
        do {
            // Feed more data to the decoder, if input EOS has not yet
            // been signaled as true.
            int inputBufferIndex = codec.dequeueInputBuffer(100);
            if (!sawInputEOS && inputBufferIndex >= 0) {
                // readSampleData returns a negative size at end of track, which sends the
                // end-of-stream buffer below.
                int sampleSize = extractor.readSampleData(codecInputBuffers[inputBufferIndex], 0);

                // a leading 2-byte AAC sample is skipped and the decoder fed again
                if (firstSampleData && format.getString(MediaFormat.KEY_MIME).equals(MediaFormat.MIMETYPE_AUDIO_AAC) && sampleSize == 2) {
                    extractor.advance();
                    // The skipped 2 bytes still count toward totalSizeRead, so read progress stays
                    // in step with the file.
                    totalSizeRead += sampleSize;
                } else if (sampleSize < 0) {
                    sawInputEOS = true;
                    codec.queueInputBuffer(inputBufferIndex, 0, 0, -1,
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    long presentationTimeUs = extractor.getSampleTime();

                    // The extractor's timestamp is passed to the decoder unchanged.
                    codec.queueInputBuffer(inputBufferIndex, 0, sampleSize, presentationTimeUs, 0);
                    extractor.advance();
                    totalSizeRead += sampleSize;
                    if(progressListener != null) {
                        // Progress is the smaller of bytes read over fileSize and samples decoded
                        // over expectedNumSamples, scaled into 0 to 0.75. Example: 50% read and
                        // 40% decoded report 0.3. expectedNumSamples rounds duration times rate,
                        // so 3,000,000 µs at 44100 Hz expects 132300 samples.
                        float elapsedProgress = (float)totalSizeRead/fileSize;
                        if (channels != 0 && expectedNumSamples != 0) {
                            float elapsedDecodedProgress =
                                    (float) (decodedBytes.position() / (channels * 2)) / expectedNumSamples;
                            if (!(elapsedProgress < elapsedDecodedProgress)) {
                                elapsedProgress = elapsedDecodedProgress;
                            }
                        }

                        if(!progressListener.reportProgress(elapsedProgress * 0.75)) {
                            // We are asked to stop reading the file. Returning immediately. The
                            // SoundFile object is invalid and should NOT be used afterward!
                            extractor.release();
                            codec.stop();
                            codec.release();
                            return;
                        }
                    }
                }
                firstSampleData = false;
            }
            
            // Get decoded stream from the decoder output buffers
            int outputBufferIndex = codec.dequeueOutputBuffer(outBufferInfo, 100);
            if (outputBufferIndex >= 0 && 
                    outBufferInfo.size > 0) {
                // Reallocating only above the high-water mark keeps one array for most buffers.
                if (outputBytes == null || bufferSizeHighWaterMark < outBufferInfo.size) {
                    outputBytes = new byte[outBufferInfo.size];
                    bufferSizeHighWaterMark = outBufferInfo.size;
                }
                codecOutputBuffers[outputBufferIndex].get(outputBytes, 0, outBufferInfo.size);
                codecOutputBuffers[outputBufferIndex].clear();
                if(decodedBytes.remaining()<outBufferInfo.size){
                    //reallocate, estimating the final size from the compression ratio so far
                    int position = decodedBytes.position();
                    double compressionRatio = fileSize * 1.0 / totalSizeRead;
                    int newDecSize = (int) (position * compressionRatio * 1.2);

                    // The headroom never drops below this buffer plus 5 MiB. Examples: 4 MiB
                    // decoded after reading 1 MiB of a 3 MiB file gives 4 * 3 * 1.2 = 14.4 MiB; 1
                    // MiB decoded from 1 MiB of a 1.1 MiB file gives 1.32 MiB, raised to 6 MiB
                    // plus the buffer size.
                    if (newDecSize - position < outBufferInfo.size + 5 * (1 << 20)) {
                        newDecSize = position + outBufferInfo.size + 5 * (1 << 20);
                    }
                    ByteBuffer newDecodedBytes = null;

                    // Try to allocate memory, up to 10 attempts on OutOfMemoryError.
                    int retry = 10;
                    // Up to 10 attempts, each asking for the same size.
                    while (retry > 0) {
                        try {
                            newDecodedBytes = ByteBuffer.allocate(newDecSize);
                            break;
                        } catch (OutOfMemoryError oome) {
                            retry--;
                        }
                    }
                    if (retry == 0) {
                        // Failed to allocate memory... Stop reading more data and finalize the
                        // instance with the data decoded so far.
                        break outerloop;
                    }
                    // rewind sets position 0 but keeps the limit at the old capacity, so put
                    // copies the whole old buffer before the write position is restored.
                    decodedBytes.rewind();
                    newDecodedBytes.put(decodedBytes);
                    decodedBytes = newDecodedBytes;
                    decodedBytes.position(position);
                }

                decodedBytes.put(outputBytes, 0, outBufferInfo.size);
                // The output buffer goes back to the codec only after its bytes are in
                // decodedBytes.
                codec.releaseOutputBuffer(outputBufferIndex, false);
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // The codec can replace its output array; the fresh array keeps later indices
                // valid.
                codecOutputBuffers = codec.getOutputBuffers();
            }            
            // We need to stop the reading loop once we reached the EOS on the output
            if ((outBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                sawOutputEOS = true;
            }

        } while (!sawOutputEOS && (decodedBytes.position()/(channels*2)<expectedNumSamples));

        // Example: 529200 bytes of stereo PCM make 132300 samples per channel.
        numSamples = decodedBytes.position() / (channels * 2);  // One sample = 2 bytes.
        decodedBytes.rewind();
        
        // The order has to be set before asShortBuffer, because a view takes the byte order in
        // force when it is created.
        decodedBytes.order(ByteOrder.LITTLE_ENDIAN);
        shortSamples = decodedBytes.asShortBuffer();

        // Kilobits per second from file size over decoded duration. Example: 480000 bytes for
        // 1323000 samples at 44100 Hz, which is 30 s, give 128.
        avgBitrate = (int)(fileSize * 8 * (sampleRate/(float)numSamples) / 1000);        
        
        extractor.release();
        codec.stop();
        codec.release();

        // Example: 132300 samples make 129 full frames and 204 samples over, so 130 frames.
        frameCount = numSamples/getSamplesPerFrame();
        if(numSamples%getSamplesPerFrame()!=0){
            frameCount++;
        }
        frameGains = new int[frameCount];
        frameLengths = new int[frameCount];
        frameOffsets = new int[frameCount];
        int j;
        int k;
        int gain, value;
        
        // The gain of a frame is the peak of the channel-averaged absolute sample values.
        int frameLen = (int)(avgBitrate * 1000 / 8 *
                (getSamplesPerFrame() / (float) sampleRate));
        for (int i = 0; i < frameCount; i++) {
            gain = -1;
            // The inner loop always runs 1024 times; if shortSamples runs out, the missing values
            // add 0 to the frame.
            for(j = 0; j < getSamplesPerFrame(); j++) {
                value = 0;
                for(k = 0; k < channels; k++) {
                    if(shortSamples.remaining()> 0) {
                        value += Math.abs(shortSamples.get());
                    }
                }
                // The absolute values of the channels are averaged before the peak is taken; left
                // 1000 and right -3000 give 2000.
                value /= channels;
                if(gain < value) {
                    gain = value;
                }
            }
            
            // The square root compresses the range: a peak of 16384 gives 128 and 32767 gives 181.
            frameGains[i] = (int)Math.sqrt(gain);
            // Every frame gets the same estimate: avgBitrate * 1000 / 8 bytes per second times
            // 1024 / sampleRate seconds; 128 kbps at 44100 Hz gives 16000 * 0.02322, or 371 bytes.
            frameLengths[i] = frameLen;
            // Frame 10 at 128 kbps and 44100 Hz is placed at byte 3715.
            frameOffsets[i] = (int)(avgBitrate * 1000 / 8 *
                i * (getSamplesPerFrame() / (float) sampleRate));
            if(progressListener != null) {
                // Progress continues from 0.75 to 1; frame 65 of 130 reports 0.875. Stopping here
                // also skips the rewind below, leaving shortSamples part-way through.
                if(!progressListener.reportProgress(0.75 + 0.25 * i/frameCount)) {
                    // We are asked to stop reading the file. Returning immediately. The
                    // SoundFile object is invalid and should NOT be used afterward!
                    return;
                }
            }
        }
        // Make sure the shortBuffer position is reset to the start.
        shortSamples.rewind();        
    }
    /**
     * Encodes frames [startFrame, startFrame + numFrames) of the decoded audio to target. Both
     * arguments count frames of 1024 samples. A negative length makes ByteBuffer.allocate throw
     * IllegalArgumentException.
     */
    @Override
    public void saveSegment(Context context, OutputTarget target, int startFrame, int numFrames) throws IOException {
        float startTime = ((float)startFrame)*getSamplesPerFrame()/sampleRate;
        // endSample counts samples, not seconds, and is divided by sampleRate below. Example:
        // frames 100 to 150 at 44100 Hz give startTime ≈ 2.322 s, endSample 153600 and a duration of
        // about 1.161 s, or about 51200 samples.
        float endSample = ((float)(startFrame+numFrames))*getSamplesPerFrame();

        // startByte is truncated to whole samples before scaling, so it stays on a sample-frame
        // boundary; stereo frame 100 at 44100 Hz starts at about byte 409600.
        int startByte = ((int)(startTime * sampleRate)) * 2 * channels;
        float durationInSeconds = endSample/sampleRate - startTime;
        int durationInSamples = (int) (durationInSeconds * sampleRate);

        int numChannels = (channels == 1) ? 2 : channels;
        // Mono sources become two encoded channels, so a mono segment is encoded at 128000 bit/s
        // like stereo.
        int bitrate = 64000 * numChannels;
        MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        MediaFormat format = MediaFormat.createAudioFormat(
                MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, numChannels);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);

        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();

        int bytesPerSecond = bitrate / 8;
        // Example: about 1.161 s at 17600 bytes per second reserves 20433 bytes; unlike
        // encodeRange there is no short-range exit.
        int expectedEncodedBytes = (int) (durationInSeconds * bytesPerSecond * 1.1);
        ByteBuffer encodedBytes = ByteBuffer.allocate(expectedEncodedBytes);

        ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
        ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();

        MediaCodec.BufferInfo outBufferInfo =
                new MediaCodec.BufferInfo();

        final int chunk = 2048;
        int chunkInputBytes = chunk*numChannels;
        byte[] inputBytes = new byte[chunkInputBytes];
        byte[] outputBytes = null;

        boolean sawInputEOS = false;

        int numInputFrames = 0;
        // mono input fills half a chunk and is expanded to stereo
        int decodedSamplesSize = (channels==1)?chunkInputBytes/2:chunkInputBytes;
        //position decodedBytes at start point
        decodedBytes.position(startByte);
        durationInSamples += chunk; //pad with one extra chunk
        // Example: with durationInSamples 51200, padding gives 53248, exactly 52 frames, so 53
        // slots.
        int expectedEncodedSamples = (durationInSamples/1024 + ((durationInSamples%1024==0)?1:2));
        int[] encodedSamplesSizes = new int[expectedEncodedSamples];
        int encodedSamplesSizeIdx = 0;
        while(true) {

            // Feed more data to the encoder, if input EOS has not yet
            // been signaled.
            int inputIndex = codec.dequeueInputBuffer(100);
            // Input side: one 1024-sample buffer per pass until the budget is spent, then a single
            // end-of-stream buffer.
            if (!sawInputEOS && inputIndex >= 0) {
                if(durationInSamples <= 0){
                    codec.queueInputBuffer(inputIndex, 0, 0, -1,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    sawInputEOS = true;

                }else{
                    codecInputBuffers[inputIndex].clear();
                    if (chunkInputBytes > codecInputBuffers[inputIndex].remaining()) {
                        continue;
                    }

                    // Reads run from startByte with no skipping; past the end of decodedBytes the
                    // buffer is zero-filled.
                    if (decodedBytes.remaining() < decodedSamplesSize) {
                        for(int i = decodedBytes.remaining(); i < decodedSamplesSize; i++) {
                            inputBytes[i] = 0;
                        }
                        decodedBytes.get(inputBytes, 0, decodedBytes.remaining());

                    } else {
                        decodedBytes.get(inputBytes, 0, decodedSamplesSize);
                    }
                    if (channels == 1) {
                        // duplicate each mono sample into both stereo channels, back to front
                        for (int i = decodedSamplesSize - 1; i >= 1; i -= 2) {
                            inputBytes[2 * i + 1] = inputBytes[i];
                            inputBytes[2 * i] = inputBytes[i - 1];
                            inputBytes[2 * i - 1] = inputBytes[2 * i + 1];
                            inputBytes[2 * i - 2] = inputBytes[2 * i];
                        }
                    }
                    durationInSamples -= 1024;
                    codecInputBuffers[inputIndex].put(inputBytes);
                    // Stamps start at 0 for the segment, not at startTime.
                    codec.queueInputBuffer(inputIndex, 0, chunkInputBytes, (long) (numInputFrames++ * 1024 * 1E6 / sampleRate), 0);
                }
            }

            // Get the index of the next available encoded buffer, process it
            // if we find one.
            int outputIndex = codec.dequeueOutputBuffer(outBufferInfo, 100);
            // Only non-empty buffers with a non-negative timestamp are recorded and appended.
            if (outputIndex >= 0 &&
                    outBufferInfo.size > 0 &&
                    outBufferInfo.presentationTimeUs >= 0) {
                if(encodedSamplesSizeIdx<encodedSamplesSizes.length){
                    encodedSamplesSizes[encodedSamplesSizeIdx++] = outBufferInfo.size;
                }
                if (outputBytes == null || outputBytes.length < outBufferInfo.size) {
                    outputBytes = new byte[outBufferInfo.size];
                }
                codecOutputBuffers[outputIndex].get(outputBytes, 0, outBufferInfo.size);
                codecOutputBuffers[outputIndex].clear();
                codec.releaseOutputBuffer(outputIndex, false);
                ByteBuffer encodedBuf;
                // Example: 20433 bytes full when a 371-byte packet arrives grow to (20433 + 371) *
                // 1.2 = 24964 bytes.
                if(encodedBytes.remaining()<outBufferInfo.size){
                    //reallocate
                    expectedEncodedBytes = (int) ((expectedEncodedBytes + outBufferInfo.size) * 1.2);
                    encodedBuf = ByteBuffer.allocate(expectedEncodedBytes);
                    int pos = encodedBytes.position();
                    encodedBytes.rewind();
                    encodedBuf.put(encodedBytes);
                    encodedBuf.position(pos);
                }else{
                    encodedBuf = encodedBytes;
                }
                encodedBuf.put(outputBytes, 0, outBufferInfo.size);
                encodedBytes = encodedBuf;

            } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                codecOutputBuffers = codec.getOutputBuffers();
            }
            // All buffers processed, can quit now.
            if (((outBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)) {
                break;
            }
        }

        // Valid data ends at the write position, and the rewind lets the copy start at byte 0.
        int encodedSize = encodedBytes.position();
        encodedBytes.rewind();
        // Clean up the codec

        codec.stop();
        codec.release();

        byte [] copyBytes = new byte[4096];
        // Opened through the ContentResolver in write mode; try-with-resources closes the
        // descriptor and the stream.
        try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(target.getUri(), "w");
             FileOutputStream outputStream = new FileOutputStream(pfd.getFileDescriptor())) {

            // Header first, built from the recorded sizes, then the raw AAC bytes.
            byte[] header = M4aHeaderWriter.buildHeader(sampleRate, numChannels, encodedSamplesSizes, bitrate);
            outputStream.write(header);
            int toTransfer;
            while ((toTransfer = encodedSize - encodedBytes.position()) > 4096) {
                encodedBytes.get(copyBytes);
                outputStream.write(copyBytes);
            }
            if((toTransfer = encodedSize-encodedBytes.position())>0){
                encodedBytes.get(copyBytes, 0, toTransfer);
                outputStream.write(copyBytes, 0, toTransfer);
            }
            outputStream.close();

        } catch (IOException ex) {
            Log.e("Ringdroid", "Failed to create the .m4a file.");
            Log.e("Ringdroid", stackTraceOf(ex));
            throw ex;
        }catch(NullPointerException nex) {
            Log.e("Ringdroid", "Failed to create the .m4a file.");
            Log.e("Ringdroid", stackTraceOf(nex));
            throw new IOException(nex);
        }

    }
    /**
     * Plain-File form of saveSegment; saveAsTempCopy uses it to write the temp copy that
     * encodeFromTemp decodes again.
     */
    @Override
    public void saveSegmentToFile(File target, int startFrame, int numFrames) throws IOException {
        float startTime = ((float)startFrame)*getSamplesPerFrame()/sampleRate;
        // Counted in samples, as in saveSegment; frame 150 is sample 153600.
        float endSample = ((float)(startFrame+numFrames))*getSamplesPerFrame();

        int startByte = ((int)(startTime * sampleRate)) * 2 * channels;
        float durationInSeconds = endSample/sampleRate - startTime;
        int durationInSamples = (int) (durationInSeconds * sampleRate);

        int numChannels = (channels == 1) ? 2 : channels;
        int bitrate = 64000 * numChannels;
        MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        MediaFormat format = MediaFormat.createAudioFormat(
                MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, numChannels);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);

        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();

        int bytesPerSecond = bitrate / 8;
        // Example: a 50-frame copy at 44100 Hz, about 1.161 s, reserves 20433 bytes.
        int expectedEncodedBytes = (int) (durationInSeconds * bytesPerSecond * 1.1);
        ByteBuffer encodedBytes = ByteBuffer.allocate(expectedEncodedBytes);

        ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
        ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();

        MediaCodec.BufferInfo outBufferInfo =
                new MediaCodec.BufferInfo();

        final int chunk = 2048;
        int chunkInputBytes = chunk*numChannels;
        byte[] inputBytes = new byte[chunkInputBytes];
        byte[] outputBytes = null;

        boolean sawInputEOS = false;

        int numInputFrames = 0;
        // mono input fills half a chunk and is expanded to stereo
        int decodedSamplesSize = (channels==1)?chunkInputBytes/2:chunkInputBytes;
        //position decodedBytes at start point
        decodedBytes.position(startByte);
        durationInSamples += chunk; //pad with one extra chunk
        // Example: 51200 + 2048 = 53248 samples give 53 slots.
        int expectedEncodedSamples = (durationInSamples/1024 + ((durationInSamples%1024==0)?1:2));
        int[] encodedSamplesSizes = new int[expectedEncodedSamples];
        int encodedSamplesSizeIdx = 0;
        while(true) {

            // Feed more data to the encoder, if input EOS has not yet
            // been signaled.
            int inputIndex = codec.dequeueInputBuffer(100);
            if (!sawInputEOS && inputIndex >= 0) {
                // After the budget is spent, one end-of-stream buffer is sent and no more input
                // follows.
                if(durationInSamples <= 0){
                    codec.queueInputBuffer(inputIndex, 0, 0, -1,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    sawInputEOS = true;

                }else{
                    codecInputBuffers[inputIndex].clear();
                    if (chunkInputBytes > codecInputBuffers[inputIndex].remaining()) {
                        continue;
                    }

                    if (decodedBytes.remaining() < decodedSamplesSize) {
                        for(int i = decodedBytes.remaining(); i < decodedSamplesSize; i++) {
                            inputBytes[i] = 0;
                        }
                        decodedBytes.get(inputBytes, 0, decodedBytes.remaining());

                    } else {
                        decodedBytes.get(inputBytes, 0, decodedSamplesSize);
                    }
                    if (channels == 1) {
                        // duplicate each mono sample into both stereo channels, back to front
                        for (int i = decodedSamplesSize - 1; i >= 1; i -= 2) {
                            inputBytes[2 * i + 1] = inputBytes[i];
                            inputBytes[2 * i] = inputBytes[i - 1];
                            inputBytes[2 * i - 1] = inputBytes[2 * i + 1];
                            inputBytes[2 * i - 2] = inputBytes[2 * i];
                        }
                    }
                    durationInSamples -= 1024;
                    codecInputBuffers[inputIndex].put(inputBytes);
                    // Stamps count from 0, so the temp copy's timeline starts at its own
                    // beginning.
                    codec.queueInputBuffer(inputIndex, 0, chunkInputBytes, (long) (numInputFrames++ * 1024 * 1E6 / sampleRate), 0);
                }
            }

            // Get the index of the next available encoded buffer, process it
            // if we find one.
            int outputIndex = codec.dequeueOutputBuffer(outBufferInfo, 100);
            if (outputIndex >= 0 &&
                    outBufferInfo.size > 0 &&
                    outBufferInfo.presentationTimeUs >= 0) {
                if(encodedSamplesSizeIdx<encodedSamplesSizes.length){
                    encodedSamplesSizes[encodedSamplesSizeIdx++] = outBufferInfo.size;
                }
                if (outputBytes == null || outputBytes.length < outBufferInfo.size) {
                    outputBytes = new byte[outBufferInfo.size];
                }
                codecOutputBuffers[outputIndex].get(outputBytes, 0, outBufferInfo.size);
                codecOutputBuffers[outputIndex].clear();
                codec.releaseOutputBuffer(outputIndex, false);
                ByteBuffer encodedBuf;
                if(encodedBytes.remaining()<outBufferInfo.size){
                    //reallocate
                    expectedEncodedBytes = (int) ((expectedEncodedBytes + outBufferInfo.size) * 1.2);
                    encodedBuf = ByteBuffer.allocate(expectedEncodedBytes);
                    int pos = encodedBytes.position();
                    encodedBytes.rewind();
                    encodedBuf.put(encodedBytes);
                    encodedBuf.position(pos);
                }else{
                    encodedBuf = encodedBytes;
                }
                encodedBuf.put(outputBytes, 0, outBufferInfo.size);
                encodedBytes = encodedBuf;

            } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                codecOutputBuffers = codec.getOutputBuffers();
            }
            // All buffers processed, can quit now.
            if (((outBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)) {
                break;
            }
        }

        int encodedSize = encodedBytes.position();
        // encodedSize bounds the copy; bytes beyond it in the buffer are never written.
        encodedBytes.rewind();
        // Clean up the codec

        codec.stop();
        codec.release();

        byte [] copyBytes = new byte[4096];

        // Creates or truncates target; for the temp file this replaces the previous copy.
        try (FileOutputStream outputStream = new FileOutputStream(target)) {

            byte[] header = M4aHeaderWriter.buildHeader(sampleRate, numChannels, encodedSamplesSizes, bitrate);
            outputStream.write(header);
            int toTransfer;
            while ((toTransfer = encodedSize - encodedBytes.position()) > 4096) {
                encodedBytes.get(copyBytes);
                outputStream.write(copyBytes);
            }
            if((toTransfer = encodedSize-encodedBytes.position())>0){
                encodedBytes.get(copyBytes, 0, toTransfer);
                outputStream.write(copyBytes, 0, toTransfer);
            }
            outputStream.close();

        } catch (IOException ex) {
            // The log tag comes from iRjuwl.XYIy rather than from the literal used by the other
            // writers.
            String tag = iRjuwl.XYIy;
            Log.e(tag, "Failed to create the .m4a file.");
            Log.e(tag, stackTraceOf(ex));
            throw ex;
        }
    }
}
