package zerg.ring.ringcut.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Cuts a span out of an audio file by whole frames, without decoding it: mp3 by MPEG audio
 * frames, wav by sample frames, aac by ADTS frames and amr by its 20 ms frames.
 */
public class AudioCutter {
    private static final int[] MPEG1_BITRATES = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_BITRATES = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] MPEG1_RATES = {44100, 48000, 32000};
    private static final int[] ADTS_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
    /**
     * AMR-NB frame sizes with their header byte, by frame type.
     */
    private static final int[] AMR_SIZES = {13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1};
    private static final byte[] AMR_MAGIC = "#!AMR\n".getBytes(StandardCharsets.US_ASCII);

    private final File source;
    /**
     * Written before the frames of a cut: the WAV header up to its data, or the AMR magic.
     */
    private byte[] header = new byte[0];
    /**
     * The frames of mp3, aac and amr: offset, size and start time in microseconds.
     */
    private final List<long[]> frames = new ArrayList<>();
    private double durationUs;
    private long dataStart;
    private long wavFrames;
    private int blockAlign;
    private int sampleRate;

    private AudioCutter(File source) {
        this.source = source;
    }

    /**
     * Reads the frames of file, by its extension; throws when it holds none.
     */
    public static AudioCutter open(File file) throws IOException {
        AudioCutter cutter = new AudioCutter(file);
        String name = file.getName();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            if (ext.equals("mp3")) {
                cutter.readMpeg(in);
            } else if (ext.equals("aac")) {
                cutter.readAdts(in);
            } else if (ext.equals("amr")) {
                cutter.readAmr(in);
            } else if (ext.equals("wav")) {
                cutter.readWav(in);
            }
        } finally {
            in.close();
        }
        if (cutter.durationUs <= 0) {
            throw new IOException("No audio frames in " + file);
        }
        return cutter;
    }

    public long getDurationMs() {
        return (long) (durationUs / 1000);
    }

    /**
     * Writes the frames that start within [startMs, endMs) to out, in the source's format.
     */
    public void cut(long startMs, long endMs, File out) throws IOException {
        RandomAccessFile in = new RandomAccessFile(source, "r");
        OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
        try {
            if (blockAlign > 0) {
                long first = Math.min(startMs * sampleRate / 1000, wavFrames);
                long bytes = (Math.min(endMs * sampleRate / 1000, wavFrames) - first) * blockAlign;
                byte[] head = header.clone();
                putLittleEndian(head, 4, head.length - 8 + bytes);
                putLittleEndian(head, head.length - 4, bytes);
                os.write(head);
                copy(in, dataStart + first * blockAlign, bytes, os);
            } else {
                os.write(header);
                for (long[] frame : frames) {
                    if (frame[2] >= startMs * 1000 && frame[2] < endMs * 1000) {
                        copy(in, frame[0], frame[1], os);
                    }
                }
            }
        } finally {
            in.close();
            os.close();
        }
    }

    private void addFrame(long offset, int size, double us) {
        frames.add(new long[]{offset, size, Math.round(durationUs)});
        durationUs += us;
    }

    /**
     * MPEG audio Layer III frames, after an ID3v2 tag if the file starts with one.
     */
    private void readMpeg(RandomAccessFile in) throws IOException {
        byte[] h = new byte[4];
        long pos = skipId3(in), length = in.length();
        while (readAt(in, pos, h) == 4) {
            int b1 = h[1] & 0xff, b2 = h[2] & 0xff;
            int version = (b1 >> 3) & 3, bitrateIndex = b2 >> 4, rateIndex = (b2 >> 2) & 3;
            if ((h[0] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0 || version == 1 || ((b1 >> 1) & 3) != 1
                    || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                // Not a frame header: look for the next one.
                pos++;
                continue;
            }
            // Version 3 is MPEG 1, 2 is MPEG 2 (half the sample rate), 0 is MPEG 2.5 (a quarter).
            boolean mpeg1 = version == 3;
            int rate = MPEG1_RATES[rateIndex] / (mpeg1 ? 1 : version == 2 ? 2 : 4);
            int bitrate = (mpeg1 ? MPEG1_BITRATES : MPEG2_BITRATES)[bitrateIndex] * 1000;
            int size = (mpeg1 ? 144 : 72) * bitrate / rate + ((b2 >> 1) & 1);
            if (pos + size > length) {
                break;
            }
            addFrame(pos, size, (mpeg1 ? 1152 : 576) * 1e6 / rate);
            pos += size;
        }
    }

    /**
     * ADTS frames, each of 1024 samples per raw data block.
     */
    private void readAdts(RandomAccessFile in) throws IOException {
        byte[] h = new byte[7];
        long pos = skipId3(in), length = in.length();
        while (readAt(in, pos, h) == 7) {
            int rateIndex = (h[2] >> 2) & 0xf;
            int size = ((h[3] & 3) << 11) | ((h[4] & 0xff) << 3) | ((h[5] & 0xff) >> 5);
            if ((h[0] & 0xff) != 0xff || (h[1] & 0xf6) != 0xf0 || rateIndex >= ADTS_RATES.length || size < 7) {
                pos++;
                continue;
            }
            if (pos + size > length) {
                break;
            }
            addFrame(pos, size, ((h[6] & 3) + 1) * 1024 * 1e6 / ADTS_RATES[rateIndex]);
            pos += size;
        }
    }

    /**
     * AMR-NB: the "#!AMR\n" header, then 20 ms frames sized by the mode in their first byte.
     */
    private void readAmr(RandomAccessFile in) throws IOException {
        byte[] magic = new byte[AMR_MAGIC.length];
        if (readAt(in, 0, magic) != magic.length || !Arrays.equals(magic, AMR_MAGIC)) {
            throw new IOException("Not an AMR file");
        }
        header = magic;
        long pos = magic.length, length = in.length();
        while (pos < length) {
            in.seek(pos);
            int size = AMR_SIZES[(in.read() >> 3) & 0xf];
            if (pos + size > length) {
                break;
            }
            addFrame(pos, size, 20000);
            pos += size;
        }
    }

    /**
     * RIFF WAVE: the fmt chunk gives the sample rate and the size of a sample frame; the header
     * kept for the cut runs up to the data chunk's samples.
     */
    private void readWav(RandomAccessFile in) throws IOException {
        byte[] chunk = new byte[12];
        if (readAt(in, 0, chunk) != 12 || !ascii(chunk, 0).equals("RIFF") || !ascii(chunk, 8).equals("WAVE")) {
            throw new IOException("Not a WAV file");
        }
        long pos = 12;
        while (readAt(in, pos, chunk) >= 8) {
            long size = littleEndian(chunk, 4, 4);
            if (ascii(chunk, 0).equals("fmt ")) {
                byte[] fmt = new byte[16];
                readAt(in, pos + 8, fmt);
                sampleRate = (int) littleEndian(fmt, 4, 4);
                blockAlign = (int) littleEndian(fmt, 12, 2);
            } else if (ascii(chunk, 0).equals("data") && blockAlign > 0 && sampleRate > 0) {
                dataStart = pos + 8;
                header = new byte[(int) dataStart];
                readAt(in, 0, header);
                wavFrames = Math.min(size, in.length() - dataStart) / blockAlign;
                durationUs = wavFrames * 1e6 / sampleRate;
                return;
            }
            // Chunks are padded to an even size.
            pos += 8 + size + (size & 1);
        }
        throw new IOException("No WAV data");
    }

    private static long skipId3(RandomAccessFile in) throws IOException {
        byte[] h = new byte[10];
        if (readAt(in, 0, h) == 10 && ascii(h, 0).startsWith("ID3")) {
            // The size is syncsafe: 7 bits a byte. A footer adds another 10 bytes.
            long size = ((h[6] & 0x7f) << 21) | ((h[7] & 0x7f) << 14) | ((h[8] & 0x7f) << 7) | (h[9] & 0x7f);
            return 10 + size + ((h[5] & 0x10) != 0 ? 10 : 0);
        }
        return 0;
    }

    private static int readAt(RandomAccessFile in, long pos, byte[] buffer) throws IOException {
        in.seek(pos);
        int read = 0;
        while (read < buffer.length) {
            int n = in.read(buffer, read, buffer.length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        return read;
    }

    private static void copy(RandomAccessFile in, long pos, long length, OutputStream os) throws IOException {
        byte[] buffer = new byte[8192];
        in.seek(pos);
        while (length > 0) {
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, length));
            if (n < 0) {
                break;
            }
            os.write(buffer, 0, n);
            length -= n;
        }
    }

    private static String ascii(byte[] bytes, int offset) {
        return new String(bytes, offset, 4, StandardCharsets.US_ASCII);
    }

    private static long littleEndian(byte[] bytes, int offset, int length) {
        long value = 0;
        for (int i = length - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[offset + i] & 0xff);
        }
        return value;
    }

    private static void putLittleEndian(byte[] bytes, int offset, long value) {
        for (int i = 0; i < 4; i++) {
            bytes[offset + i] = (byte) (value >> (8 * i));
        }
    }
}
