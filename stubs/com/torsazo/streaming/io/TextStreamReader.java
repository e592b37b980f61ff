// Stand-in for the Torsazo streaming SDK's text reader: reads a whole UTF-8 stream into a String.
package com.torsazo.streaming.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class TextStreamReader {

    private final Reader reader;

    public TextStreamReader(InputStream inputStream) {
        this.reader = new InputStreamReader(inputStream, java.nio.charset.Charset.forName("UTF-8"));
    }

    public String readText() throws IOException {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4096];
        int count;
        while ((count = reader.read(buffer)) != -1) {
            builder.append(buffer, 0, count);
        }
        return builder.toString();
    }

    public void close() throws IOException {
        reader.close();
    }
}
