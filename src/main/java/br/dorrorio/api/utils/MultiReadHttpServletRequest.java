/*
 * Wraps a servlet request so its body can be read more than once. The first call to getInputStream
 * or getReader copies the whole underlying stream into a byte array. Every later call returns a
 * fresh stream over those same bytes. The copy is made lazily, so the wrapper must be in place
 * before anything reads the original stream.
 */
package br.dorrorio.api.utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Requisição que guarda o corpo lido, para que ele possa ser lido mais de uma vez
 * (pelo filtro e depois pelo serviço).
 */
public class MultiReadHttpServletRequest extends HttpServletRequestWrapper {

    private byte[] body;

    public MultiReadHttpServletRequest(HttpServletRequest request) {
        super(request);
    }

    /**
     * Reads 4096-byte chunks until read returns -1. An empty body yields a zero-length array,
     * which is non-null, so the stream is still read only once.
     */
    private byte[] getBody() throws IOException {
        if (body == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = super.getInputStream();
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            body = out.toByteArray();
        }
        return body;
    }

    @Override
    public ServletInputStream getInputStream() throws IOException {
        // A new stream on each call starts at byte 0, so a second reader sees the whole body
        // again.
        final ByteArrayInputStream in = new ByteArrayInputStream(getBody());
        return new ServletInputStream() {
            @Override
            public int read() {
                return in.read();
            }

            @Override
            public boolean isFinished() {
                // Finished once no bytes remain in the copy. A zero-length body is finished from
                // the start.
                return in.available() == 0;
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setReadListener(ReadListener listener) {
                throw new UnsupportedOperationException();
            }
        };
    }

    @Override
    public BufferedReader getReader() throws IOException {
        // Falls back to UTF-8 when the request declares no character encoding.
        String encoding = getCharacterEncoding() != null ? getCharacterEncoding() : "UTF-8";
        return new BufferedReader(new InputStreamReader(getInputStream(), encoding));
    }
}
