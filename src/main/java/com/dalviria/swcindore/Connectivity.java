/*
 * Uploads one image file as a hand-built multipart/form-data POST over HttpURLConnection and
 * returns the reply body as text. Two text parts and a file part are written into the request
 * stream, the file copied through copy, and the reply read back through the same helper. Any
 * IOException is logged and gives null.
 */
package com.dalviria.swcindore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Blocking uploads; callers run them off the UI thread.
 */
public class Connectivity {

    /**
     * Sends f to Urls.SAVE_RECEIVER_IMAGE as a multipart form with the receiver's id and the
     * sender's id, and returns the server's reply, or null when the upload fails.
     */
    public static String save_receiver_image(int receiver_myID, int user_id, File f) {
        String boundary = "swc" + System.currentTimeMillis();
        // The part's type comes from the file extension; for example "photo.png" gives
        // "image/png". An unknown extension gives null, which becomes application/octet-stream
        // below.
        String type = URLConnection.guessContentTypeFromName(f.getName());
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(Urls.SAVE_RECEIVER_IMAGE).openConnection();
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = con.getOutputStream();
            String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"";
            out.write((head + "receiver_myID\"\r\n\r\n" + receiver_myID + "\r\n"
                    + head + "user_id\"\r\n\r\n" + user_id + "\r\n"
                    + head + "image\"; filename=\"" + f.getName() + "\"\r\nContent-Type: "
                    + (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(f);
            copy(in, out);
            in.close();
            // The closing delimiter is the boundary followed by "--", which marks the end of the
            // last part.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            // getInputStream throws an IOException when the server answers with an error status,
            // so such replies also return null.
            copy(con.getInputStream(), reply);
            return reply.toString("UTF-8");
        } catch (IOException e) {
            Test.err("Connectivity", e.toString());
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // read may fill only part of the buffer, so only n bytes are written each time; -1 ends
        // the stream.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
