package com.u2.sdk.core;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.quicksdk.apiadapter.u2game.SdkAdapter;
import com.u2.sdk.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import third.fastkv.FastKV;

/** Channel read: U2ChannelTool from the stored value, else the APK's signing block or zip comment. */
@RunWith(RobolectricTestRunner.class)
public class ChannelReadJobTest {

    /** A one-entry zip; the comment, if any, is written as the channel packer does: the text, then its length (2 bytes). */
    private static byte[] zip(String comment) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[64]);
            zip.closeEntry();
            if (comment != null) {
                // The text is followed by one char holding its length, then NUL, which makes a
                // 2-byte little-endian length. This holds only for ASCII text under 128 chars;
                // e.g. "channel=cps77" ends in 0x0D 0x00.
                zip.setComment(comment + (char) comment.length() + '\0');
            }
        }
        return out.toByteArray();
    }

    /** The zip with an APK signing block (one pair, id 0xFF551188) before its central directory. */
    private static byte[] withSigningBlock(byte[] zip, String channel) {
        byte[] value = channel.getBytes(StandardCharsets.UTF_8);
        // size counts the pair (8-byte length, 4-byte id, value), the closing size copy (8) and
        // the 16-byte magic, but not the leading size field, hence the +8. For a 10-byte value:
        // 12+10+8+16 = 46, and the block is 54 bytes.
        long size = 12 + value.length + 8 + 16;
        ByteBuffer block = ByteBuffer.allocate((int) size + 8).order(ByteOrder.LITTLE_ENDIAN);
        // The pair's length, 4 + value.length, covers the id and the value.
        block.putLong(size).putLong(4 + value.length).put(new byte[]{(byte) 0xFF, 0x55, 0x11, (byte) 0x88}).put(value)
                .putLong(size).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        // This holds only for zip(null): with no comment the end record is the last 22 bytes, and
        // its offset 16 holds the central directory's start.
        int eocd = zip.length - 22;
        int directory = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN).getInt(eocd + 16);
        ByteBuffer apk = ByteBuffer.allocate(zip.length + block.capacity()).order(ByteOrder.LITTLE_ENDIAN);
        // The block goes right before the central directory, as an APK signing block sits.
        apk.put(zip, 0, directory).put(block.array()).put(zip, directory, zip.length - directory);
        // The end record moves by the block's size, and its directory offset is raised by the same
        // amount, e.g. 100 becomes 154 for a 54-byte block.
        apk.putInt(eocd + block.capacity() + 16, directory + block.capacity());
        return apk.array();
    }

    private static void install(Activity game, byte[] apk) throws Exception {
        File file = new File(game.getCacheDir(), "base.apk");
        Files.write(file.toPath(), apk);
        game.getApplicationInfo().sourceDir = file.getPath();
    }

    /** Reads on the pool; ctime is the last value it sets. */
    private static void read(Activity game, String channel, long time) throws Exception {
        U2ChannelTool.read(game);
        // Both values are waited on because ctime is set last, and channel alone could match
        // before the other fields change.
        TestHost.waitFor(() -> channel.equals(U2SDKService.channel) && U2SDKService.ctime == time);
    }

    @Test
    public void initReadsTheChannelFromTheSigningBlock() throws Exception {
        Activity game = TestHost.game("101", "1001");
        install(game, withSigningBlock(zip(null), "{\"agent\":\"cps88\",\"from\":\"market\",\"app\":3,\"time\":1700000000}"));
        SdkAdapter.getInstance().init(game);
        // ctime is set last, so the other fields are checked only once it has arrived.
        TestHost.waitFor(() -> U2SDKService.ctime == 1700000000L);
        assertEquals("cps88", U2SDKService.channel);
        assertEquals("cps88", U2SDKService.agentId);
        assertEquals("market", U2SDKService.cfrom);
        assertEquals(3, U2SDKService.capp);
    }

    @Test
    public void bytesAfterTheZipEndLeaveTheSigningBlockRead() throws Exception {
        Activity game = TestHost.game("101", "1001");
        byte[] apk = withSigningBlock(zip(null), "{\"agent\":\"cps44\",\"time\":44}");
        // padding after the end record that its comment length does not count: the end record is searched for
        install(game, Arrays.copyOf(apk, apk.length + 8));
        read(game, "cps44", 44L);
    }

    @Test
    public void theStoredValueWinsThenTheZipCommentThenTheDefault() throws Exception {
        Activity game = TestHost.game("101", "1001");
        install(game, zip("{\"agent\":\"cps66\",\"from\":\"web\",\"app\":6,\"time\":66}"));
        FastKV kv = new FastKV.Builder(game, "CHANNEL").build();
        // A stored c_agent takes priority over the APK. Removing only c_agent below makes the zip
        // comment win, and the other stored keys are then ignored.
        kv.putString("c_agent", "cps55").putString("c_from", "ad").putInt("c_app", 5).putLong("c_time", 55L);
        read(game, "cps55", 55L);
        assertEquals("ad", U2SDKService.cfrom);

        kv.remove("c_agent");
        read(game, "cps66", 66L);
        assertEquals("web", U2SDKService.cfrom);
        assertEquals(6, U2SDKService.capp);

        // a comment that is not JSON gives the default channel
        kv.remove("c_agent");
        install(game, zip("channel=cps77"));
        // The default is channel cps001 with cfrom "raw", capp 0 and ctime 0.
        read(game, "cps001", 0L);
        assertEquals("raw", U2SDKService.cfrom);
        assertEquals(0, U2SDKService.capp);
    }
}
