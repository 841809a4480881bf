/*
 * Checks the session cipher by encrypting with CipherChannel and decrypting with the standard JCE
 * AES cipher. The tests then pass an OutputEvent through InputBuffer, read a plain packet from an
 * offset, and check that MatchResult returns what it was set with. Each test builds its own
 * objects, so the tests share no state and their order does not matter.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** The session cipher and the packet classes around it. */
public class CipherChannelTest {

    /**
     * Cuts a channel buffer down to its valid length, so that only those bytes are compared.
     */
    private static byte[] copy(byte[] data, int length) {
        return Arrays.copyOf(data, length);
    }

    @Test
    public void sendIsAes128CbcWithZeroIvAndReceiveUndoesIt() throws Exception {
        CipherChannel channel = new CipherChannel();
        channel.setKey(CipherChannel.createKey("alice", "secret7"));
        byte[] payload = "challenge bytes, 29 of them!!".getBytes("UTF-8");

        channel.send(payload, payload.length);
        byte[] sent = copy(channel.getData(), channel.getAvailable());
        assertEquals(32, sent.length); // 2-byte length + 29 bytes, padded to two blocks

        // what a server would do: key = MD5(name@password + salt), AES/CBC, IV of zeros
        byte[] key = MessageDigest.getInstance("MD5")
                .digest("alice@secret7KEY_SALT_PLACEHOLDER".getBytes("UTF-8"));
        // The cipher uses no padding, so the two blocks decrypt whole and the test can read the
        // length prefix itself.
        javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/CBC/NoPadding");
        aes.init(javax.crypto.Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        byte[] plain = aes.doFinal(sent);
        // The prefix is big-endian: a high byte of 0 and a low byte of 29, the payload length.
        assertEquals(0, plain[0]);
        assertEquals(payload.length, plain[1]);
        assertArrayEquals(payload, Arrays.copyOfRange(plain, 2, 2 + payload.length));

        // receive with the same key gives back exactly the 29 payload bytes, with no prefix and no
        // fill.
        channel.receive(sent, sent.length);
        assertArrayEquals(payload, copy(channel.getData(), channel.getAvailable()));
    }

    @Test
    public void outputEventReadsBackThroughInputBuffer() throws Exception {
        CipherChannel channel = new CipherChannel();
        channel.setKey(CipherChannel.createKey("bob", "password"));
        OutputEvent event = new OutputEvent();
        event.setHandler(channel);
        // The calls go in order: reserve, packet type, event code, body, then finish. After
        // finish, the size is a whole number of 16-byte blocks.
        event.reserve();
        event.setPacket((byte) 2);
        event.writeEvent((byte) 111);
        event.getStream().writeInt(1234);
        event.getStream().writeUTF("move log");
        event.finish();
        assertEquals(0, event.getSize() % 16);

        // The reader mirrors the writer: the same channel decodes, the packet type is copied from
        // the event, and markReady follows decode.
        InputBuffer packet = new InputBuffer();
        packet.setDecoder(channel);
        packet.reserve();
        packet.setPacketType(event.getPacket());
        packet.decode(event.collect(null), 0, event.getSize(), null);
        packet.markReady();
        assertEquals(111, packet.getEventCode());
        DataInputStream in = packet.getStream();
        assertEquals(1234, in.readInt());
        assertEquals("move log", in.readUTF());
    }

    @Test
    public void plainPacketIsReadFromItsOffset() throws Exception {
        InputBuffer packet = new InputBuffer();
        packet.reserve();
        packet.setPacketType((byte) 1);
        // Type 1 with no decoder: 3 bytes are read from offset 3, so the 9s are skipped, 4 is the
        // event code and 0,7 read back as the short 7.
        packet.decode(new byte[] {9, 9, 9, 4, 0, 7}, 3, 3, null);
        packet.markReady();
        assertEquals(4, packet.getEventCode());
        assertEquals(7, packet.getStream().readShort());
    }

    @Test
    public void matchResultKeepsTheStartStateTopResultsAndStateItIsGiven() {
        MatchResult result = new MatchResult(5L, "Relaybox");
        result.setStartState(1000L, 12.5, 40.0, 3.0, 2, 1, 7, (short) 4);
        result.setTopResults(3, 18.0, 1.5);
        result.setState((byte) 5);
        assertEquals(12.5, result.getBalance(), 0.0);
        assertEquals(7, result.getRank());
        assertEquals(4, result.getBonus());
        assertEquals(3, result.getTopResults());
        assertEquals(18.0, result.getTopScore(), 0.0);
        assertTrue(result.isFinished());
    }
}
