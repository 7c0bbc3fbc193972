/*
 * Contract for a printable form that writes all of its output to the given stream.
 */
package pl.veltanex.mobile.printing;

import java.io.IOException;
import java.io.OutputStream;

/**
 * interfejs dla drukowanych danych
 */
public interface JFoxMobilePrintForm {
  public void print(OutputStream os) throws IOException;
}
