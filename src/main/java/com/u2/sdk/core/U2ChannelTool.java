/*
 * Reads promotion channel data for the installed APK and caches it. A background task restores the
 * agent, source, app and time values from the FastKV store "CHANNEL", or on the first run parses
 * them as JSON from the APK and saves them there. The JSON comes from the zip comment or from a
 * block with CHANNEL_BLOCK_ID inside the APK Signing Block. The readers share the static
 * offsetDirectory and comment fields and run in a fixed order: readEndRecord finds the end record,
 * readDirectoryOffset sets offsetDirectory, and only then does processV2 walk the signing block.
 */
package com.u2.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.u2.sdk.util.Logger;
import com.u2.sdk.util.ThreadPoolManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import third.fastkv.FastKV;

/**
 * 【推广渠道信息】apk解析
 */
public enum U2ChannelTool {
    ;

    private static long offsetDirectory;
    /**
     * Holds the last JSON text found and is never reset. The zip comment is read after the signing
     * block, so when both are present the comment wins.
     */
    private static String comment = "";
    private static final byte[] EOCD_SIGNATURE = {0x50, 0x4b, 0x05, 0x06};
    private static final byte[] CENTRAL_DIR_SIGNATURE = {0x50, 0x4b, 0x01, 0x02};
    private static final byte[] CHANNEL_BLOCK_ID = {(byte) 0xFF, (byte) 0x55, 0x11, (byte) 0x88};
    private static final String MAGIC = "APK Sig Block 42";
    private static final String DEFAULT_CHANNEL = "cps001";

    public static void setChannel(String channel) {
        U2SDKService.channel = channel;
        // The agent id follows the channel only while it is empty or still the default, compared
        // ignoring case, so an agent id set elsewhere, for example by cloud auth, is kept.
        if (TextUtils.isEmpty(U2SDKService.agentId) || U2SDKService.agentId.equalsIgnoreCase(DEFAULT_CHANNEL)) {
            U2SDKService.agentId = U2SDKService.channel;
        }
    }

    public static synchronized void read(Context ctx) {
        // The work runs on the pool, so the U2SDKService fields stay unset until the task
        // finishes; synchronized covers only the queuing of the task.
        ThreadPoolManager.getInstance().addTask(() -> {
            FastKV kv = new FastKV.Builder(ctx, "CHANNEL").build();
            // A stored c_agent means the APK was parsed on an earlier run, so the saved values are
            // used and the file is not read again.
            if (kv.contains("c_agent")) {
                String tgid = kv.getString("c_agent", DEFAULT_CHANNEL);
                U2ChannelTool.setChannel(tgid);
                Logger.msg("fast kv c_agent : " + tgid);
                U2SDKService.cfrom = kv.getString("c_from", "raw");
                Logger.msg("fast kv c_from : " + U2SDKService.cfrom);
                U2SDKService.capp = kv.getInt("c_app", 0);
                Logger.msg("fast kv c_app : " + U2SDKService.capp);
                U2SDKService.ctime = kv.getLong("c_time", 0L);
                Logger.msg("fast kv c_time : " + U2SDKService.ctime);
            } else {
                String apk = ctx.getApplicationInfo().sourceDir;
                File apkFile = new File(apk);
                long ctime = 0L;
                String cfrom = "raw";
                int capp = 0;
                String cagent = DEFAULT_CHANNEL;
                try {
                    JSONObject jo = U2ChannelTool.readChannelInfo(apkFile);
                    if (jo != null) {
                        ctime = jo.optLong("time", 0L);
                        cfrom = jo.optString("from", "raw");
                        capp = jo.optInt("app", 0);
                        cagent = jo.optString("agent", DEFAULT_CHANNEL);
                    }
                } catch (Exception ignored) {
                }
                if (TextUtils.isEmpty(cagent)) {
                    U2SDKService.channel = DEFAULT_CHANNEL;
                    kv.putString("c_agent", DEFAULT_CHANNEL);
                } else {
                    kv.putString("c_agent", cagent);
                    U2SDKService.channel = cagent;
                }
                U2ChannelTool.setChannel(U2SDKService.channel);
                if (TextUtils.isEmpty(cfrom)) {
                    kv.putString("c_from", "raw");
                    U2SDKService.cfrom = "raw";
                } else {
                    kv.putString("c_from", cfrom);
                    U2SDKService.cfrom = cfrom;
                }
                U2SDKService.capp = capp;
                kv.putInt("c_app", capp);
                U2SDKService.ctime = ctime;
                kv.putLong("c_time", ctime);
                Logger.msg("apk c_agent : " + U2SDKService.channel);
                Logger.msg("apk c_from : " + U2SDKService.cfrom);
                Logger.msg("apk c_app : " + U2SDKService.capp);
                Logger.msg("apk c_time : " + U2SDKService.ctime);
            }
        });
    }

    private static JSONObject readChannelInfo(File apkFile) {
        try {
            long len = apkFile.length(); // apk file length
            try (RandomAccessFile raf = new RandomAccessFile(apkFile, "r")) {
                FileChannel fileChannel = raf.getChannel();
                U2ChannelTool.readEndRecord(fileChannel, len);
            }
            // If no comment text was found there is no channel data, and null makes the caller
            // keep its defaults; malformed JSON also ends in null.
            if (comment == null || comment.isEmpty()) {
                return null;
            }
            return new JSONObject(comment);
        } catch (JSONException | IOException ignored) {
        }
        return null;
    }

    private static void readEndRecord(FileChannel zs, long len) throws IOException {
        // real / computed
        // ZIP End of Central Directory (EOCD) = 22
        int rl, cl;
        // real comment len
        zs.position(len - 2);
        ByteBuffer buf = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN);
        zs.read(buf);
        // The last two bytes are read as the length of the comment text. If that length is 0 and
        // an end record starts exactly 22 bytes before the end, the zip has no comment.
        rl = buf.getShort(0);
        // fail fast
        if (0 == rl && U2ChannelTool.checkEOD(zs, len - 22)) {
            // The central directory offset field sits 16 bytes into the end record, at len - 6.
            U2ChannelTool.readDirectoryOffset(zs, len - 6);
            return;
        }
        zs.position(len - 4 - rl);
        buf = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN);
        zs.read(buf);
        // comment len written to zip
        cl = buf.getShort(0);
        // Here the zip comment is treated as the text followed by its own two-byte length, so the
        // end record's length field cl equals rl + 2. For example, rl 30 gives cl 32, an end
        // record at len - 54, and text in the 30 bytes starting at len - 32.
        if (rl == (cl - 2)
                && U2ChannelTool.checkEOD(zs, len - 24 - rl)) {
            U2ChannelTool.readDirectoryOffset(zs, len - 8 - rl);
            ByteBuffer buf2 = ByteBuffer.allocate(rl);
            zs.position(len - cl);
            zs.read(buf2);
            comment = new String(buf2.array(), StandardCharsets.UTF_8);
            return;
        }
        U2ChannelTool.scanForEndRecord(zs, len);
    }

    private static void processV2(FileChannel zs) throws IOException {
        zs.position(offsetDirectory - 16);
        ByteBuffer buf = ByteBuffer.allocate(16);
        zs.read(buf);
        // The 16 bytes just before the central directory must be the APK Signing Block magic;
        // otherwise nothing is read.
        if (new String(buf.array(), StandardCharsets.UTF_8).equals(MAGIC)) {
            zs.position(offsetDirectory - 24);
            buf = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
            zs.read(buf);
            long signBlockSize = buf.getLong(0);
            // The block stores its size both before and after its entries, and the leading copy
            // must match before the entries are walked.
            zs.position(offsetDirectory - 8 - signBlockSize);
            // clear resets the buffer position so that the second read fills the buffer again.
            buf.clear();
            zs.read(buf);
            long signBlockSize2 = buf.getLong(0);
            if (signBlockSize == signBlockSize2) {
                // Entries start just after the leading 8-byte size field, which is why the start
                // is offsetDirectory - signBlockSize.
                getBlocks(zs, offsetDirectory - signBlockSize);
            }
        }
    }

    private static void getBlocks(FileChannel zs, long offsetStart) throws IOException {
        long sizeSection;
        // Each entry is an 8-byte length, a 4-byte id and a value of length - 4 bytes, so the next
        // entry starts 8 + length bytes later; a length of 20 moves on 28 bytes. The walk stops
        // before the trailing 24 bytes of size and magic.
        for (long offset = offsetStart; offset < offsetDirectory - 24; offset += (8 + sizeSection)) {
            zs.position(offset);
            ByteBuffer buf = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
            zs.read(buf);
            sizeSection = buf.getLong(0);
            zs.read(buf = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN));
            byte[] id = buf.array();
            if (Arrays.equals(id, CHANNEL_BLOCK_ID)) {
                buf = ByteBuffer.allocate((int) (sizeSection - 4));
                zs.read(buf);
                comment = new String(buf.array(), StandardCharsets.UTF_8);
            }
        }
    }

    private static void readDirectoryOffset(FileChannel zs, long offset) throws IOException {
        zs.position(offset);
        ByteBuffer buf = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        zs.read(buf);
        long directoryOffset = buf.getInt(0);
        // The offset is used only if a central directory header is found there, so processV2 never
        // starts from a bad value.
        if (U2ChannelTool.checkCOD(zs, directoryOffset)) {
            offsetDirectory = directoryOffset;
            U2ChannelTool.processV2(zs);
        }
    }

    // magic number
    private static boolean checkEOD(FileChannel zs, long offset) throws IOException {
        zs.position(offset);
        ByteBuffer buf = ByteBuffer.allocate(4);
        zs.read(buf);
        return Arrays.equals(buf.array(), EOCD_SIGNATURE);
    }

    private static boolean checkCOD(FileChannel zs, long offset) throws IOException {
        zs.position(offset);
        ByteBuffer buf = ByteBuffer.allocate(4);
        zs.read(buf);
        return Arrays.equals(buf.array(), CENTRAL_DIR_SIGNATURE);
    }

    // scan backwards for the EOCD signature
    // min real len 22
    private static void scanForEndRecord(FileChannel zs, long len) throws IOException {
        long max = len - 21, offset = max;// start index
        while (!U2ChannelTool.checkEOD(zs, offset)) {
            offset--;
        }
        U2ChannelTool.readDirectoryOffset(zs, offset + 16);
        // get comment len
        int calcLen = (int) (len - (offset + 22));
        // Then, read the zip comment to see if its size matches the comment length field.
        ByteBuffer buf = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN);
        // Reads the end record's own comment length field at offset + 20; an end record at len -
        // 122 gives a calcLen of 100 and a read at len - 102.
        zs.position(len - calcLen - 2);
        zs.read(buf);
        int rLen = buf.getShort(0);
        // The comment is kept only if both lengths agree, and on this path the whole comment is
        // taken without removing any trailing length.
        if (calcLen == rLen) {
            ByteBuffer buf2 = ByteBuffer.allocate(calcLen);
            zs.position(len - calcLen);
            zs.read(buf2);
            comment = new String(buf2.array(), StandardCharsets.UTF_8);
        }
    }

}
