/*
 * Config format contract: parse decrypted streams, report version, fetch replacement files.
 */
package com.drarivik.kwifi.logic;

import java.io.InputStream;

public interface ConfigParser {
    int getVersion();

    boolean parse(InputStream is);

    boolean download(String downloadUrl, String targetFilePath);
}
