/*
 * Compresses byte arrays in zlib format and renders bytes as hexadecimal text. Callers can chain
 * the two so a large payload travels as a text string.
 */
package com.calnelor.apollo.client.base.web.starter.common.util;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

/**
 * 大消息压缩：zlib 压缩后转十六进制文本
 */
public class FileBytesHelper {

  public static byte[] jzlib(byte[] data) {
    Deflater deflater = new Deflater();
    deflater.setInput(data);
    deflater.finish();
    // The initial size is only a guess; the output stream grows as needed.
    ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 4 + 64);
    byte[] buf = new byte[8192];
    // Drains compressed output in 8 KB chunks until all input, flushed by finish, has been
    // written.
    while (!deflater.finished()) {
      out.write(buf, 0, deflater.deflate(buf));
    }
    deflater.end();
    return out.toByteArray();
  }

  public static String bytesToHexString(byte[] bytes) {
    StringBuilder sb = new StringBuilder(bytes.length * 2);
    for (byte b : bytes) {
      // The 0xF masks undo sign extension, so byte -1 becomes "ff"; two lowercase digits per byte,
      // high digit first.
      sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
    }
    return sb.toString();
  }
}
