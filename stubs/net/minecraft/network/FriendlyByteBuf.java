/*
 * Stand-in for Minecraft's packet buffer (the game can't be had here): a Netty ByteBuf with the
 * game's wire forms, a VarInt (7 bits a byte, low bits first) and a UTF-8 string led by its VarInt
 * byte length.
 */
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

/**
 * Unlike the game's buffer, which extends Netty's ByteBuf, this one wraps it and offers only these
 * methods; oversize strings raise IllegalArgumentException or IllegalStateException here, not
 * EncoderException or DecoderException, and writing checks only the character count, not the
 * encoded byte length.
 */
public class FriendlyByteBuf {
    private static final int MAX_STRING_LENGTH = 32767;
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    /** writeUtf */
    public FriendlyByteBuf m_130070_(String text) {
        if (text.length() > MAX_STRING_LENGTH) {
            throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + MAX_STRING_LENGTH + ")");
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int value = bytes.length;
        while ((value & ~0x7F) != 0) {
            source.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        source.writeBytes(bytes);
        return this;
    }

    /** readUtf */
    public String m_130277_() {
        return m_130136_(MAX_STRING_LENGTH);
    }

    /** readUtf(maxLength): se rechaza una cadena de más caracteres. */
    public String m_130136_(int maxLength) {
        int bytes = m_130242_();
        if (bytes > maxLength * 3) {
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + bytes + " > " + maxLength * 3 + ")");
        }
        if (bytes < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        byte[] data = new byte[bytes];
        source.readBytes(data);
        String text = new String(data, StandardCharsets.UTF_8);
        if (text.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        }
        return text;
    }

    /** readVarInt */
    public int m_130242_() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = source.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt too big");
    }

    public float readFloat() { return source.readFloat(); }
    public int readInt() { return source.readInt(); }
    public long readLong() { return source.readLong(); }
    public boolean readBoolean() { return source.readBoolean(); }
    public void readBytes(byte[] target) { source.readBytes(target); }
    public int readableBytes() { return source.readableBytes(); }
    public boolean isReadable() { return source.isReadable(); }
    public void writeFloat(float value) { source.writeFloat(value); }
    public void writeInt(int value) { source.writeInt(value); }
    public void writeLong(long value) { source.writeLong(value); }
    public void writeBoolean(boolean value) { source.writeBoolean(value); }
}
