/*
 * Holds the five values of one multipart form file part in final fields set by the constructor,
 * with a getter for each; the constructor does not check that either data or filePath is set.
 */
package com.drarivik.kwifi.utils.http;

/**
 * A file part of a multipart form: in-memory data, or else the file at filePath.
 */
public final class FormFile {

    private final String name;
    private final String fileName;
    private final String contentType;
    private final byte[] data;
    private final String filePath;

    public FormFile(String name, String fileName, String contentType, byte[] data, String filePath) {
        this.name = name;
        this.fileName = fileName;
        this.contentType = contentType;
        this.data = data;
        this.filePath = filePath;
    }

    public String getName() {
        return name;
    }

    public String getFileName() {
        return fileName;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * Returns the same array that was passed in, not a copy, so changes to it show through.
     */
    public byte[] getData() {
        return data;
    }

    public String getFilePath() {
        return filePath;
    }
}
