// Stand-in for Minecraft 1.20.1 FriendlyByteBuf: only the members Brimstep calls, plain and real.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.util.ByteProcessor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;
import java.nio.charset.Charset;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;

public class FriendlyByteBuf extends ByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public FriendlyByteBuf m_130077_(UUID uuid) {
        writeLong(uuid.getMostSignificantBits());
        writeLong(uuid.getLeastSignificantBits());
        return this;
    }

    public UUID m_130259_() {
        return new UUID(readLong(), readLong());
    }

    // writeNbt: a present flag, then the compound's entries.
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        // The layout differs from Minecraft 1.20.1, which writes a single 0 byte for a null tag
        // and otherwise the full NBT form with type byte 10 and an empty root name, so these bytes
        // don't match the game's.
        writeBoolean(tag != null);
        if (tag != null) {
            try {
                tag.write(new ByteBufOutputStream(this));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return this;
    }

    public CompoundTag m_130260_() {
        // Reads the boolean-flag form written above; Minecraft checks for a 0 byte instead and
        // caps the tag's size with an accounter, which this stub does not.
        if (!readBoolean()) {
            return null;
        }
        try {
            return CompoundTag.read(new ByteBufInputStream(this));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // Everything below delegates the netty ByteBuf API to the wrapped buffer.
    @Override public int capacity() { return source.capacity(); }
    @Override public ByteBuf capacity(int a) { return source.capacity(a); }
    @Override public int maxCapacity() { return source.maxCapacity(); }
    @Override public ByteBufAllocator alloc() { return source.alloc(); }
    @Override public ByteOrder order() { return source.order(); }
    @Override public ByteBuf order(ByteOrder a) { return source.order(a); }
    @Override public ByteBuf unwrap() { return source.unwrap(); }
    @Override public boolean isDirect() { return source.isDirect(); }
    @Override public boolean isReadOnly() { return source.isReadOnly(); }
    @Override public ByteBuf asReadOnly() { return source.asReadOnly(); }
    @Override public int readerIndex() { return source.readerIndex(); }
    @Override public ByteBuf readerIndex(int a) { return source.readerIndex(a); }
    @Override public int writerIndex() { return source.writerIndex(); }
    @Override public ByteBuf writerIndex(int a) { return source.writerIndex(a); }
    @Override public ByteBuf setIndex(int a, int b) { return source.setIndex(a, b); }
    @Override public int readableBytes() { return source.readableBytes(); }
    @Override public int writableBytes() { return source.writableBytes(); }
    @Override public int maxWritableBytes() { return source.maxWritableBytes(); }
    @Override public boolean isReadable() { return source.isReadable(); }
    @Override public boolean isReadable(int a) { return source.isReadable(a); }
    @Override public boolean isWritable() { return source.isWritable(); }
    @Override public boolean isWritable(int a) { return source.isWritable(a); }
    @Override public ByteBuf clear() { return source.clear(); }
    @Override public ByteBuf markReaderIndex() { return source.markReaderIndex(); }
    @Override public ByteBuf resetReaderIndex() { return source.resetReaderIndex(); }
    @Override public ByteBuf markWriterIndex() { return source.markWriterIndex(); }
    @Override public ByteBuf resetWriterIndex() { return source.resetWriterIndex(); }
    @Override public ByteBuf discardReadBytes() { return source.discardReadBytes(); }
    @Override public ByteBuf discardSomeReadBytes() { return source.discardSomeReadBytes(); }
    @Override public ByteBuf ensureWritable(int a) { return source.ensureWritable(a); }
    @Override public int ensureWritable(int a, boolean b) { return source.ensureWritable(a, b); }
    @Override public boolean getBoolean(int a) { return source.getBoolean(a); }
    @Override public byte getByte(int a) { return source.getByte(a); }
    @Override public short getUnsignedByte(int a) { return source.getUnsignedByte(a); }
    @Override public short getShort(int a) { return source.getShort(a); }
    @Override public short getShortLE(int a) { return source.getShortLE(a); }
    @Override public int getUnsignedShort(int a) { return source.getUnsignedShort(a); }
    @Override public int getUnsignedShortLE(int a) { return source.getUnsignedShortLE(a); }
    @Override public int getMedium(int a) { return source.getMedium(a); }
    @Override public int getMediumLE(int a) { return source.getMediumLE(a); }
    @Override public int getUnsignedMedium(int a) { return source.getUnsignedMedium(a); }
    @Override public int getUnsignedMediumLE(int a) { return source.getUnsignedMediumLE(a); }
    @Override public int getInt(int a) { return source.getInt(a); }
    @Override public int getIntLE(int a) { return source.getIntLE(a); }
    @Override public long getUnsignedInt(int a) { return source.getUnsignedInt(a); }
    @Override public long getUnsignedIntLE(int a) { return source.getUnsignedIntLE(a); }
    @Override public long getLong(int a) { return source.getLong(a); }
    @Override public long getLongLE(int a) { return source.getLongLE(a); }
    @Override public char getChar(int a) { return source.getChar(a); }
    @Override public float getFloat(int a) { return source.getFloat(a); }
    @Override public double getDouble(int a) { return source.getDouble(a); }
    @Override public ByteBuf getBytes(int a, ByteBuf b) { return source.getBytes(a, b); }
    @Override public ByteBuf getBytes(int a, ByteBuf b, int c) { return source.getBytes(a, b, c); }
    @Override public ByteBuf getBytes(int a, ByteBuf b, int c, int d) { return source.getBytes(a, b, c, d); }
    @Override public ByteBuf getBytes(int a, byte[] b) { return source.getBytes(a, b); }
    @Override public ByteBuf getBytes(int a, byte[] b, int c, int d) { return source.getBytes(a, b, c, d); }
    @Override public ByteBuf getBytes(int a, ByteBuffer b) { return source.getBytes(a, b); }
    @Override public ByteBuf getBytes(int a, OutputStream b, int c) throws IOException { return source.getBytes(a, b, c); }
    @Override public int getBytes(int a, GatheringByteChannel b, int c) throws IOException { return source.getBytes(a, b, c); }
    @Override public int getBytes(int a, FileChannel b, long c, int d) throws IOException { return source.getBytes(a, b, c, d); }
    @Override public CharSequence getCharSequence(int a, int b, Charset c) { return source.getCharSequence(a, b, c); }
    @Override public ByteBuf setBoolean(int a, boolean b) { return source.setBoolean(a, b); }
    @Override public ByteBuf setByte(int a, int b) { return source.setByte(a, b); }
    @Override public ByteBuf setShort(int a, int b) { return source.setShort(a, b); }
    @Override public ByteBuf setShortLE(int a, int b) { return source.setShortLE(a, b); }
    @Override public ByteBuf setMedium(int a, int b) { return source.setMedium(a, b); }
    @Override public ByteBuf setMediumLE(int a, int b) { return source.setMediumLE(a, b); }
    @Override public ByteBuf setInt(int a, int b) { return source.setInt(a, b); }
    @Override public ByteBuf setIntLE(int a, int b) { return source.setIntLE(a, b); }
    @Override public ByteBuf setLong(int a, long b) { return source.setLong(a, b); }
    @Override public ByteBuf setLongLE(int a, long b) { return source.setLongLE(a, b); }
    @Override public ByteBuf setChar(int a, int b) { return source.setChar(a, b); }
    @Override public ByteBuf setFloat(int a, float b) { return source.setFloat(a, b); }
    @Override public ByteBuf setDouble(int a, double b) { return source.setDouble(a, b); }
    @Override public ByteBuf setBytes(int a, ByteBuf b) { return source.setBytes(a, b); }
    @Override public ByteBuf setBytes(int a, ByteBuf b, int c) { return source.setBytes(a, b, c); }
    @Override public ByteBuf setBytes(int a, ByteBuf b, int c, int d) { return source.setBytes(a, b, c, d); }
    @Override public ByteBuf setBytes(int a, byte[] b) { return source.setBytes(a, b); }
    @Override public ByteBuf setBytes(int a, byte[] b, int c, int d) { return source.setBytes(a, b, c, d); }
    @Override public ByteBuf setBytes(int a, ByteBuffer b) { return source.setBytes(a, b); }
    @Override public int setBytes(int a, InputStream b, int c) throws IOException { return source.setBytes(a, b, c); }
    @Override public int setBytes(int a, ScatteringByteChannel b, int c) throws IOException { return source.setBytes(a, b, c); }
    @Override public int setBytes(int a, FileChannel b, long c, int d) throws IOException { return source.setBytes(a, b, c, d); }
    @Override public ByteBuf setZero(int a, int b) { return source.setZero(a, b); }
    @Override public int setCharSequence(int a, CharSequence b, Charset c) { return source.setCharSequence(a, b, c); }
    @Override public boolean readBoolean() { return source.readBoolean(); }
    @Override public byte readByte() { return source.readByte(); }
    @Override public short readUnsignedByte() { return source.readUnsignedByte(); }
    @Override public short readShort() { return source.readShort(); }
    @Override public short readShortLE() { return source.readShortLE(); }
    @Override public int readUnsignedShort() { return source.readUnsignedShort(); }
    @Override public int readUnsignedShortLE() { return source.readUnsignedShortLE(); }
    @Override public int readMedium() { return source.readMedium(); }
    @Override public int readMediumLE() { return source.readMediumLE(); }
    @Override public int readUnsignedMedium() { return source.readUnsignedMedium(); }
    @Override public int readUnsignedMediumLE() { return source.readUnsignedMediumLE(); }
    @Override public int readInt() { return source.readInt(); }
    @Override public int readIntLE() { return source.readIntLE(); }
    @Override public long readUnsignedInt() { return source.readUnsignedInt(); }
    @Override public long readUnsignedIntLE() { return source.readUnsignedIntLE(); }
    @Override public long readLong() { return source.readLong(); }
    @Override public long readLongLE() { return source.readLongLE(); }
    @Override public char readChar() { return source.readChar(); }
    @Override public float readFloat() { return source.readFloat(); }
    @Override public double readDouble() { return source.readDouble(); }
    @Override public ByteBuf readBytes(int a) { return source.readBytes(a); }
    @Override public ByteBuf readSlice(int a) { return source.readSlice(a); }
    @Override public ByteBuf readRetainedSlice(int a) { return source.readRetainedSlice(a); }
    @Override public ByteBuf readBytes(ByteBuf a) { return source.readBytes(a); }
    @Override public ByteBuf readBytes(ByteBuf a, int b) { return source.readBytes(a, b); }
    @Override public ByteBuf readBytes(ByteBuf a, int b, int c) { return source.readBytes(a, b, c); }
    @Override public ByteBuf readBytes(byte[] a) { return source.readBytes(a); }
    @Override public ByteBuf readBytes(byte[] a, int b, int c) { return source.readBytes(a, b, c); }
    @Override public ByteBuf readBytes(ByteBuffer a) { return source.readBytes(a); }
    @Override public ByteBuf readBytes(OutputStream a, int b) throws IOException { return source.readBytes(a, b); }
    @Override public int readBytes(GatheringByteChannel a, int b) throws IOException { return source.readBytes(a, b); }
    @Override public CharSequence readCharSequence(int a, Charset b) { return source.readCharSequence(a, b); }
    @Override public int readBytes(FileChannel a, long b, int c) throws IOException { return source.readBytes(a, b, c); }
    @Override public ByteBuf skipBytes(int a) { return source.skipBytes(a); }
    @Override public ByteBuf writeBoolean(boolean a) { return source.writeBoolean(a); }
    @Override public ByteBuf writeByte(int a) { return source.writeByte(a); }
    @Override public ByteBuf writeShort(int a) { return source.writeShort(a); }
    @Override public ByteBuf writeShortLE(int a) { return source.writeShortLE(a); }
    @Override public ByteBuf writeMedium(int a) { return source.writeMedium(a); }
    @Override public ByteBuf writeMediumLE(int a) { return source.writeMediumLE(a); }
    @Override public ByteBuf writeInt(int a) { return source.writeInt(a); }
    @Override public ByteBuf writeIntLE(int a) { return source.writeIntLE(a); }
    @Override public ByteBuf writeLong(long a) { return source.writeLong(a); }
    @Override public ByteBuf writeLongLE(long a) { return source.writeLongLE(a); }
    @Override public ByteBuf writeChar(int a) { return source.writeChar(a); }
    @Override public ByteBuf writeFloat(float a) { return source.writeFloat(a); }
    @Override public ByteBuf writeDouble(double a) { return source.writeDouble(a); }
    @Override public ByteBuf writeBytes(ByteBuf a) { return source.writeBytes(a); }
    @Override public ByteBuf writeBytes(ByteBuf a, int b) { return source.writeBytes(a, b); }
    @Override public ByteBuf writeBytes(ByteBuf a, int b, int c) { return source.writeBytes(a, b, c); }
    @Override public ByteBuf writeBytes(byte[] a) { return source.writeBytes(a); }
    @Override public ByteBuf writeBytes(byte[] a, int b, int c) { return source.writeBytes(a, b, c); }
    @Override public ByteBuf writeBytes(ByteBuffer a) { return source.writeBytes(a); }
    @Override public int writeBytes(InputStream a, int b) throws IOException { return source.writeBytes(a, b); }
    @Override public int writeBytes(ScatteringByteChannel a, int b) throws IOException { return source.writeBytes(a, b); }
    @Override public int writeBytes(FileChannel a, long b, int c) throws IOException { return source.writeBytes(a, b, c); }
    @Override public ByteBuf writeZero(int a) { return source.writeZero(a); }
    @Override public int writeCharSequence(CharSequence a, Charset b) { return source.writeCharSequence(a, b); }
    @Override public int indexOf(int a, int b, byte c) { return source.indexOf(a, b, c); }
    @Override public int bytesBefore(byte a) { return source.bytesBefore(a); }
    @Override public int bytesBefore(int a, byte b) { return source.bytesBefore(a, b); }
    @Override public int bytesBefore(int a, int b, byte c) { return source.bytesBefore(a, b, c); }
    @Override public int forEachByte(ByteProcessor a) { return source.forEachByte(a); }
    @Override public int forEachByte(int a, int b, ByteProcessor c) { return source.forEachByte(a, b, c); }
    @Override public int forEachByteDesc(ByteProcessor a) { return source.forEachByteDesc(a); }
    @Override public int forEachByteDesc(int a, int b, ByteProcessor c) { return source.forEachByteDesc(a, b, c); }
    @Override public ByteBuf copy() { return source.copy(); }
    @Override public ByteBuf copy(int a, int b) { return source.copy(a, b); }
    @Override public ByteBuf slice() { return source.slice(); }
    @Override public ByteBuf retainedSlice() { return source.retainedSlice(); }
    @Override public ByteBuf slice(int a, int b) { return source.slice(a, b); }
    @Override public ByteBuf retainedSlice(int a, int b) { return source.retainedSlice(a, b); }
    @Override public ByteBuf duplicate() { return source.duplicate(); }
    @Override public ByteBuf retainedDuplicate() { return source.retainedDuplicate(); }
    @Override public int nioBufferCount() { return source.nioBufferCount(); }
    @Override public ByteBuffer nioBuffer() { return source.nioBuffer(); }
    @Override public ByteBuffer nioBuffer(int a, int b) { return source.nioBuffer(a, b); }
    @Override public ByteBuffer internalNioBuffer(int a, int b) { return source.internalNioBuffer(a, b); }
    @Override public ByteBuffer[] nioBuffers() { return source.nioBuffers(); }
    @Override public ByteBuffer[] nioBuffers(int a, int b) { return source.nioBuffers(a, b); }
    @Override public boolean hasArray() { return source.hasArray(); }
    @Override public byte[] array() { return source.array(); }
    @Override public int arrayOffset() { return source.arrayOffset(); }
    @Override public boolean hasMemoryAddress() { return source.hasMemoryAddress(); }
    @Override public long memoryAddress() { return source.memoryAddress(); }
    @Override public String toString(Charset a) { return source.toString(a); }
    @Override public String toString(int a, int b, Charset c) { return source.toString(a, b, c); }
    @Override public int hashCode() { return source.hashCode(); }
    @Override public boolean equals(Object a) { return source.equals(a); }
    @Override public int compareTo(ByteBuf a) { return source.compareTo(a); }
    @Override public String toString() { return source.toString(); }
    @Override public ByteBuf retain(int a) { return source.retain(a); }
    @Override public ByteBuf retain() { return source.retain(); }
    @Override public ByteBuf touch() { return source.touch(); }
    @Override public ByteBuf touch(Object a) { return source.touch(a); }
    @Override public int refCnt() { return source.refCnt(); }
    @Override public boolean release() { return source.release(); }
    @Override public boolean release(int a) { return source.release(a); }
}
