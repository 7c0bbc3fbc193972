/*
 * Passes every write through to the wrapped stream and calls its flush once the running byte count
 * goes past 512, then restarts the count at zero. A flush failure is printed rather than thrown,
 * and close only closes the wrapped stream.
 */
package pl.veltanex.mobile.printing;

import java.io.IOException;
import java.io.OutputStream;

public class FlushingOutputStream extends OutputStream {
  private OutputStream os;
  private int count = 0;

  public FlushingOutputStream(OutputStream os) {
    this.os = os;
  }

  @Override
  public void write(int i) throws IOException {
    count++;
    // The bytes of the write that triggers the flush are not added to the new count. For example,
    // 500 bytes and then 100 bytes gives 600, which flushes; the 100 bytes then go out with the
    // count at 0.
    if (count > 512) {
      flush();
      count = 0;
    }
    os.write(new byte[]{(byte) i});
  }

  @Override
  public void write(byte[] bytes) throws IOException {
    count += bytes.length;
    if (count > 512) {
      flush();
      count = 0;
    }
    os.write(bytes);
  }

  @Override
  public void write(byte[] bytes, int off, int len) throws IOException {
    count += len;
    if (count > 512) {
      flush();
      count = 0;
    }
    os.write(bytes, off, len);
  }

  @Override
  public void close() throws IOException {
    os.close();
  }

  @Override
  public void flush() {
    try {
      os.flush();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
