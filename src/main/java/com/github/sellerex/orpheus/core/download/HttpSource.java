package com.github.sellerex.orpheus.core.download;

import java.io.IOException;

/** Fetches remote files. */
public interface HttpSource {

    /** Downloads a URL fully into memory. */
    byte[] get(String url) throws IOException;
}
