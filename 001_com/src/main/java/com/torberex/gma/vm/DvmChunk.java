package com.torberex.gma.vm;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * One message of a stream connection: a type byte, a 4-byte big-endian length, then the text in the
 * connection's encoding.
 */
public class DvmChunk
{
  public enum Type
  {
    AUI('A'),
    RAW('R'),
    PING('P'),
    INTERRUPT('I'),
    CLOSE('C');

    private final byte mByte;

    Type(char b)
    {
      mByte = (byte) b;
    }

    public byte getByte()
    {
      return mByte;
    }

    public static Type fromByte(int b)
    {
      for (Type type : values())
      {
        if (type.mByte == b)
          return type;
      }
      return null;
    }
  }

  public final Type   mType;

  public final String mData;

  public DvmChunk(Type type, String data)
  {
    mType = type;
    mData = data;
  }

  /**
   * @return the next chunk, or null at the end of the stream.
   */
  public static DvmChunk read(InputStream in, String encoding) throws IOException
  {
    DataInputStream data = new DataInputStream(in);
    int type = data.read();
    if (type == -1)
      return null;
    Type chunkType = Type.fromByte(type);
    if (chunkType == null)
      throw new IOException("Unknown chunk type " + type);
    byte[] text = new byte[data.readInt()];
    data.readFully(text);
    return new DvmChunk(chunkType, new String(text, encoding));
  }

  public void write(OutputStream out, String encoding) throws IOException
  {
    byte[] text = (mData == null ? "" : mData).getBytes(encoding);
    out.write(ByteBuffer.allocate(5 + text.length).put(mType.getByte()).putInt(text.length).put(text).array());
    out.flush();
  }
}
