/*
 * Stand-in for top.zibin.luban.InputStreamProvider (top.zibin:Luban, not served by any registry). Only the
 * member the app uses.
 */
package top.zibin.luban;

import java.io.IOException;
import java.io.InputStream;

/** Opens the source image; each call gives a new stream from the start. */
public interface InputStreamProvider {
    InputStream open() throws IOException;
}
