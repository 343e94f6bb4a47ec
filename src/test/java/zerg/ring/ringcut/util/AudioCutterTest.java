/*
 * Plain JUnit tests of AudioCutter on hand-built MP3, WAV, AAC and AMR byte streams written to a
 * temporary folder. The helpers frames, frame and wav assemble a header followed by frames. The
 * cut helper writes the source, cuts it between two millisecond marks into a sibling file and
 * returns that file. assertDuration reopens an output and accepts a measured length within one
 * frame of the expected one. The tests check that cuts fall on whole frames or sample frames, that
 * each format's header is kept or rewritten, and that a file with no frames is refused with
 * IOException.
 */
package zerg.ring.ringcut.util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.IntFunction;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AudioCutterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * start, then count frames.
     */
    public static byte[] frames(byte[] start, int count, IntFunction<byte[]> frame) {
        // frame receives the index, so frames can differ, as the alternating padding bits and AMR
        // modes below do.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(start);
        for (int i = 0; i < count; i++) {
            out.writeBytes(frame.apply(i));
        }
        return out.toByteArray();
    }

    /**
     * A frame of size bytes that starts with head.
     */
    static byte[] frame(int size, int... head) {
        // Bytes past head stay zero.
        byte[] frame = new byte[size];
        for (int i = 0; i < head.length; i++) {
            frame[i] = (byte) head[i];
        }
        return frame;
    }

    /**
     * A RIFF WAVE file of 8-bit mono samples counting up, with a LIST chunk of odd size.
     */
    public static byte[] wav(int rate, int samples) {
        // Sample i holds i truncated to a byte, so the bytes of a cut can be compared against
        // their position in the source.
        byte[] data = new byte[samples];
        for (int i = 0; i < samples; i++) {
            data[i] = (byte) i;
        }
        // The 56 header bytes hold RIFF with a size of zero, then a 16-byte fmt chunk for PCM mono
        // with rate both as samples and as bytes per second and 8 bits per sample. Next comes a
        // 3-byte LIST chunk padded by one byte, then the data chunk size. rate must stay below
        // 65536 to fit its two bytes.
        return frames(frame(56, 'R', 'I', 'F', 'F', 0, 0, 0, 0, 'W', 'A', 'V', 'E', 'f', 'm', 't', ' ', 16, 0, 0, 0,
                1, 0, 1, 0, rate & 0xff, rate >> 8, 0, 0, rate & 0xff, rate >> 8, 0, 0, 1, 0, 8, 0,
                'L', 'I', 'S', 'T', 3, 0, 0, 0, 'a', 'b', 'c', 0, 'd', 'a', 't', 'a',
                samples & 0xff, (samples >> 8) & 0xff, samples >> 16, 0), 1, i -> data);
    }

    private File cut(String name, byte[] bytes, int startMs, int endMs) throws IOException {
        File source = new File(folder.getRoot(), name);
        Files.write(source.toPath(), bytes);
        File out = new File(folder.getRoot(), "cut-" + name);
        AudioCutter.open(source).cut(startMs, endMs, out);
        return out;
    }

    private static void assertDuration(long expected, File file, double frameMs) throws IOException {
        long duration = AudioCutter.open(file).getDurationMs();
        // The tolerance is one frame, because cuts land on frame boundaries.
        assertTrue(duration + " ms", Math.abs(duration - expected) <= frameMs);
    }

    @Test
    public void mp3IsCutByWholeFramesAfterItsTag() throws IOException {
        // MPEG 1 Layer III, 128 kbit/s, 44.1 kHz: 417 bytes, one more when padded; 1152 samples.
        byte[] tag = frame(30, 'I', 'D', '3', 4, 0, 0, 0, 0, 0, 20, 0xff, 0xfb);
        // Odd frames set the padding bit, which makes the third byte 0x92 and the frame 418 bytes
        // long.
        byte[] mp3 = frames(tag, 100, i -> frame(417 + i % 2, 0xff, 0xfb, 0x90 | (i % 2) << 1, 0));
        // Each frame is 1152 samples at 44.1 kHz, 26.12 ms, so 100 frames make 2612 ms; the tag
        // adds nothing.
        assertEquals(2612, AudioCutter.open(write("song.mp3", mp3)).getDurationMs());
        File out = cut("song.mp3", mp3, 1000, 2000);
        // Expected size: the frames whose start time falls in [1000, 2000) ms. These are frames 39
        // to 76, 19 padded and 19 not, 15865 bytes.
        long bytes = 0;
        for (int i = 0; i < 100; i++) {
            double start = i * 1152 * 1000.0 / 44100;
            bytes += start >= 1000 && start < 2000 ? 417 + i % 2 : 0;
        }
        assertEquals(bytes, out.length());
        // The output starts straight with frame 39, which is odd and so padded, with no tag before
        // it.
        byte[] head = Arrays.copyOf(Files.readAllBytes(out.toPath()), 3);
        assertArrayEquals(new byte[]{(byte) 0xff, (byte) 0xfb, (byte) 0x92}, head);
        assertDuration(1000, out, 26.2);

        // MPEG 2 Layer III, 64 kbit/s, 22.05 kHz: 208 bytes, 576 samples.
        assertEquals(1306, AudioCutter.open(write("low.MP3", frames(new byte[0], 50, i -> frame(208, 0xff, 0xf3, 0x80, 0)))).getDurationMs());
    }

    @Test
    public void wavIsCutBySampleFramesWithItsHeaderRewritten() throws IOException {
        // 16000 samples at 8000 per second last 2 s. Cutting from 500 to 1500 ms keeps samples
        // 4000 to 11999.
        byte[] wav = wav(8000, 16000);
        File out = cut("song.wav", wav, 500, 1500);
        byte[] bytes = Files.readAllBytes(out.toPath());
        // The output is the 56-byte header plus 8000 data bytes. The RIFF size becomes 8048
        // (0x1f70), the file length less 8, and the data size becomes 8000 (0x1f40).
        assertEquals(56 + 8000, bytes.length);
        assertArrayEquals(new byte[]{0x70, 0x1f, 0, 0}, Arrays.copyOfRange(bytes, 4, 8));
        assertArrayEquals(new byte[]{0x40, 0x1f, 0, 0}, Arrays.copyOfRange(bytes, 52, 56));
        assertArrayEquals(Arrays.copyOfRange(wav, 56 + 4000, 56 + 12000), Arrays.copyOfRange(bytes, 56, bytes.length));
        assertEquals(1000, AudioCutter.open(out).getDurationMs());
    }

    @Test
    public void aacIsCutByAdtsFrames() throws IOException {
        // ADTS, AAC LC at 44.1 kHz, stereo, frames of 200 bytes: 1024 samples each.
        byte[] aac = frames(new byte[0], 100, i -> frame(200, 0xff, 0xf1, 0x50, 0x80, 200 >> 3, (200 & 7) << 5 | 0x1f, 0xfc));
        File out = cut("song.aac", aac, 1000, 2000);
        // Each frame lasts 1024/44100 s, 23.22 ms, so frames 44 to 86 start inside [1000, 2000)
        // ms: 43 frames of 200 bytes.
        assertEquals(43 * 200, out.length());
        assertDuration(1000, out, 23.3);
    }

    @Test
    public void amrIsCutBy20msFramesAfterItsHeader() throws IOException {
        // Mode 7 frames are 32 bytes, mode 0 frames 13.
        byte[] amr = frames("#!AMR\n".getBytes(), 100, i -> i % 2 == 0 ? frame(32, 0x3c) : frame(13, 0x04));
        File out = cut("song.amr", amr, 500, 1500);
        // Cutting from 500 to 1500 ms keeps frames 25 to 74, 25 of each size, after one copy of
        // the header.
        assertEquals(6 + 25 * 32 + 25 * 13, out.length());
        assertEquals("#!AMR\n", new String(Arrays.copyOf(Files.readAllBytes(out.toPath()), 6)));
        assertEquals(1000, AudioCutter.open(out).getDurationMs());
    }

    @Test(expected = IOException.class)
    public void aFileWithoutFramesIsRefused() throws IOException {
        // 5000 zero bytes hold no frame sync, so open throws.
        AudioCutter.open(write("noise.mp3", new byte[5000]));
    }

    private File write(String name, byte[] bytes) throws IOException {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }
}
