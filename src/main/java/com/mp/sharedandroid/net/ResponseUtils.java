/*
 * Turns Volley's raw response bytes into text. Gzip bodies are decompressed line by line. Other
 * bodies are decoded with a process-wide charset override when one is set, and otherwise with the
 * charset from the headers. encoding is static, so setEncoding changes every later decode.
 */
package com.mp.sharedandroid.net;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;

public class ResponseUtils {

    private static String encoding;

    public static String urlEncode(String url) {
        // Characters in the allowed set are left as they are and all others are percent-encoded;
        // for example a space becomes %20 while ":/?&=" stay. '%' is in the set, so text that is
        // already encoded is not encoded a second time.
        return Uri.encode(url, "-![.:/,%?&=]()$+'~@;?|\\\\");
    }

    public static String decodeBody(NetworkResponse response) {
        String body = null;
        // Only the exact value "gzip" takes this path; a value such as "gzip, br" is decoded as
        // plain text.
        if (response.headers.containsKey("Content-Encoding") && response.headers.get("Content-Encoding").equals("gzip")) {
            StringBuilder out = new StringBuilder();
            try {
                GZIPInputStream gInputStream = new GZIPInputStream(new ByteArrayInputStream(response.data));
                // With no charset given, the reader uses the platform default.
                InputStreamReader isr = new InputStreamReader(gInputStream);
                BufferedReader reader = new BufferedReader(isr, 16384);
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    // readLine strips line endings, so each line gets "\n" back: CRLF becomes LF,
                    // and a final newline is added even when the body had none.
                    out.append(line).append("\n");
                }
                isr.close();
                reader.close();
                gInputStream.close();
                // On an IOException this line is never reached and body stays null, which
                // TextRequest reports as a ParseError.
                body = out.toString();
            } catch (IOException e) {
            }
        } else {
            try {
                // An empty or null override falls back to the header charset, which Volley's
                // HttpHeaderParser defaults to ISO-8859-1 when the headers name none.
                body = new String(response.data, TextUtils.isEmpty(encoding) ? HttpHeaderParser.parseCharset(response.headers) : encoding);
            } catch (UnsupportedEncodingException e2) {
                // An unknown charset name falls back to the platform default.
                body = new String(response.data);
            }
        }
        return body;
    }


    public static void setEncoding(String charset) {
        encoding = charset;
    }
}
