/*
 * Streams a stored image as JPEG. The id query parameter selects rows from t_blob, and the blob
 * column of each matching row is copied into the servlet response; any failure is printed and
 * turned into an HTTP 500 error.
 */
package com.telvalia.rs;

import com.telvalia.rs.util.DBUtil;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;

@Path("getImg")
public class GetImg {
    @GET
    @Path("readBlob")
    public void readBlob(@Context HttpServletResponse resp, @Context HttpServletRequest req) throws IOException {
        // The content type is set before the output stream is obtained, because headers cannot
        // change once the response is committed.
        resp.setContentType("image/jpeg");
        String id = req.getParameter("id");

        ServletOutputStream outputStream = null;
        InputStream is = null;
        int len = 0;
        byte[] buffer = null;
        String readSql = "select * from t_blob where id = ?";
        try (Connection conn = DBUtil.getConnection();
             PreparedStatement ps = conn.prepareStatement(readSql)) {
            ps.setString(1, id);
            ResultSet rs = ps.executeQuery();
            // When no row matches the id, nothing is written and the response body stays empty.
            while (rs.next()) {
                Blob image = rs.getBlob("blob");
                len = (int) image.length();
                outputStream = resp.getOutputStream();
                // The buffer is sized to the whole blob, so one read may carry the full image, but
                // the loop keeps reading until read returns -1.
                buffer = new byte[len];
                is = image.getBinaryStream();
                while ((len = is.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                outputStream.flush();
                outputStream.close();
                is.close();
            }
            rs.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw new WebApplicationException(500);
        }
    }
}
