/*
 * Writes a copy of an MP4 whose moov box follows mdat, with moov moved directly in front of the
 * first mdat and the total length unchanged. makeFastStart scans the top-level boxes and reads
 * moov into memory. patchChunkOffsets walks down to every stco/co64 table, and patchTable shifts
 * each chunk offset whose data now lands later. The boxes are then copied in the new order. Every
 * false return happens before the output is opened, so unsupported layouts leave the output
 * untouched.
 */
package com.jalrino.talk.utils;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** 生成一个等长、moov 位于 mdat 前的 MP4 文件。 */
public final class Mp4FastStart {
    /**
     * Caps the moov held in memory at 8 MiB, which also keeps the later int cast of its size in
     * range.
     */
    private static final int MAX_MOOV_SIZE = 8 * 1024 * 1024;

    private Mp4FastStart() {
    }

    /**
     * @return true 表示已生成 MP4 快速启动文件。
     */
    public static boolean makeFastStart(File source, File output) throws IOException {
        // Writing in place is refused because the output is truncated while the source is still
        // being read.
        if (source.getCanonicalFile().equals(output.getCanonicalFile())) {
            throw new IOException("Distinct output required");
        }
        try (RandomAccessFile input = new RandomAccessFile(source, "r")) {
            long fileSize = input.length();
            List<Atom> topLevel = new ArrayList<>();
            Atom moov = null;
            Atom mdat = null;
            long offset = 0;
            while (offset < fileSize) {
                if (fileSize - offset < 8) {
                    return false;
                }
                input.seek(offset);
                // The 32-bit size is read unsigned. A size of 1 means a 64-bit size follows the
                // type; a size of 0 means the box runs to end of file.
                long size = unsignedInt(input.readInt());
                byte[] typeBytes = new byte[4];
                input.readFully(typeBytes);
                String type = new String(typeBytes, StandardCharsets.US_ASCII);
                int headerSize = 8;
                if (size == 1) {
                    if (fileSize - offset < 16) {
                        return false;
                    }
                    size = input.readLong();
                    headerSize = 16;
                } else if (size == 0) {
                    size = fileSize - offset;
                }
                // A size smaller than its header, negative, or past end of file stops the scan
                // instead of seeking to a bogus offset.
                if (size < headerSize || size > fileSize - offset) {
                    return false;
                }
                if ("moof".equals(type) || "sidx".equals(type) || "mfra".equals(type)) {
                    // 分片或带随机访问索引的文件不能安全移动 moov。
                    return false;
                }
                Atom atom = new Atom(offset, size, headerSize, type);
                topLevel.add(atom);
                if ("moov".equals(type)) {
                    // A second moov is rejected. Only the first mdat serves as the insertion
                    // point.
                    if (moov != null) {
                        return false;
                    }
                    moov = atom;
                }
                if ("mdat".equals(type) && mdat == null) {
                    mdat = atom;
                }
                offset += size;
            }
            // A moov that already precedes mdat has nothing to move, so this returns false.
            if (moov == null || mdat == null || moov.offset < mdat.offset
                    || moov.size > MAX_MOOV_SIZE) {
                return false;
            }

            byte[] moovBytes = new byte[(int) moov.size];
            input.seek(moov.offset);
            input.readFully(moovBytes);
            try {
                // A moov in which no chunk offset table was found is never written out.
                if (!patchChunkOffsets(moovBytes, moov.headerSize, moovBytes.length,
                        mdat.offset, moov.offset, moov.size, fileSize)) {
                    return false;
                }
            } catch (Invalid invalid) {
                return false;
            }

            try (FileOutputStream outputStream = new FileOutputStream(output)) {
                byte[] buffer = new byte[64 * 1024];
                for (Atom atom : topLevel) {
                    // moov goes just before the first mdat and is skipped at its old place. Every
                    // other box is copied byte for byte in its original order, so boxes between
                    // mdat and the old moov move later by moov.size.
                    if (atom == mdat) {
                        outputStream.write(moovBytes);
                    }
                    if (atom == moov) {
                        continue;
                    }
                    input.seek(atom.offset);
                    long remaining = atom.size;
                    while (remaining > 0) {
                        int read = input.read(buffer, 0,
                                (int) Math.min(buffer.length, remaining));
                        if (read < 0) {
                            throw new EOFException();
                        }
                        outputStream.write(buffer, 0, read);
                        remaining -= read;
                    }
                }
                // sync pushes the data to the device before success is reported. On any write
                // error the partial output is deleted and the exception rethrown.
                outputStream.getFD().sync();
                return true;
            } catch (IOException exception) {
                output.delete();
                throw exception;
            }
        }
    }

    /**
     * Recursively walks the boxes in data[start, end), descending only into trak, mdia, minf and
     * stbl. It returns whether at least one stco or co64 table was patched, and malformed sizes
     * throw Invalid.
     */
    private static boolean patchChunkOffsets(byte[] data, int start, int end,
                                             long mdatOffset, long moovOffset,
                                             long moovSize, long originalFileSize)
            throws Invalid {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        boolean patched = false;
        int offset = start;
        while (offset < end) {
            if (end - offset < 8) {
                throw new Invalid();
            }
            long size = unsignedInt(buffer.getInt(offset));
            int headerSize = 8;
            if (size == 1) {
                if (end - offset < 16) {
                    throw new Invalid();
                }
                size = buffer.getLong(offset + 8);
                headerSize = 16;
            }
            if (size == 0) {
                size = end - offset;
            }
            if (size < headerSize || size > end - offset) {
                throw new Invalid();
            }
            // Since size ≤ end − offset and end never exceeds the moov array, the int cast and
            // atomEnd stay inside data.
            int atomEnd = offset + (int) size;
            String type = new String(data, offset + 4, 4, StandardCharsets.US_ASCII);
            int payloadStart = offset + headerSize;
            if ("mvex".equals(type) || "cmov".equals(type) || "saio".equals(type)
                    || "iloc".equals(type)) {
                // 这些结构保存绝对文件偏移；移动 moov 后无法安全修正。
                throw new Invalid();
            }
            if ("stco".equals(type) || "co64".equals(type)) {
                patchTable(buffer, payloadStart, atomEnd, type, mdatOffset, moovOffset,
                        moovSize, originalFileSize);
                patched = true;
            } else if ("trak".equals(type) || "mdia".equals(type)
                    || "minf".equals(type) || "stbl".equals(type)) {
                patched |= patchChunkOffsets(data, payloadStart, atomEnd, mdatOffset,
                        moovOffset, moovSize, originalFileSize);
            }
            offset = atomEnd;
        }
        return patched;
    }

    private static void patchTable(ByteBuffer buffer, int start, int end, String type,
                                   long mdatOffset, long moovOffset,
                                   long moovSize, long originalFileSize)
            throws Invalid {
        // Version and flags must be zero, and the entry count must fill the rest of the box
        // exactly; for example, a stco payload of 8 + 3·4 = 20 bytes must declare a count of 3.
        if (end - start < 8 || buffer.getInt(start) != 0) {
            throw new Invalid();
        }
        long count = unsignedInt(buffer.getInt(start + 4));
        boolean longTable = "co64".equals(type);
        int entrySize = longTable ? 8 : 4;
        if (count <= 0 || count != (end - start - 8) / entrySize
                || (end - start - 8) % entrySize != 0) {
            throw new Invalid();
        }
        for (int index = 0; index < count; index++) {
            int entry = start + 8 + index * entrySize;
            long value = longTable ? buffer.getLong(entry)
                    : unsignedInt(buffer.getInt(entry));
            // Offsets into moov itself or past the original end of file are rejected. Offsets from
            // mdat's start up to the old moov grow by moov.size, because moov now sits before
            // them; offsets before mdat or after moov keep their place. With mdat at 32 and a
            // 200-byte moov at 1032, offset 40 becomes 240 and offset 1300 stays.
            if (value < 0 || value >= originalFileSize || value >= moovOffset
                    && value < moovOffset + moovSize) {
                throw new Invalid();
            }
            if (value >= mdatOffset && value < moovOffset) {
                value += moovSize;
            }
            // A shifted value that no longer fits in 32 bits can't be stored in stco, so the file
            // is rejected rather than truncated.
            if (!longTable && value > 0xffff_ffffL) {
                throw new Invalid();
            }
            if (longTable) {
                buffer.putLong(entry, value);
            } else {
                buffer.putInt(entry, (int) value);
            }
        }
    }

    /**
     * Reinterprets a signed int's bits as unsigned, so -1 becomes 4294967295.
     */
    private static long unsignedInt(int value) {
        return value & 0xffff_ffffL;
    }

    private static final class Atom {
        final long offset;
        final long size;
        final int headerSize;
        final String type;

        Atom(long offset, long size, int headerSize, String type) {
            this.offset = offset;
            this.size = size;
            this.headerSize = headerSize;
            this.type = type;
        }
    }

    /**
     * Checked signal for a malformed or unsupported structure inside moov; makeFastStart turns it
     * into false.
     */
    private static final class Invalid extends Exception {
    }
}
