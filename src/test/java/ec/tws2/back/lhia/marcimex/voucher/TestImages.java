package ec.tws2.back.lhia.marcimex.voucher;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;
import javax.imageio.ImageIO;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

/** PNGs whose tEXt chunk is what the vision stand-in reads, put "on WhatsApp" through the media stand-in. */
public final class TestImages {

    private TestImages() {
    }

    /** A 1x1 PNG; with text, a tEXt chunk carrying it is put before IEND. */
    public static byte[] png(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), "png", out);
        byte[] png = out.toByteArray();
        // Without text the plain PNG is returned, with no tEXt chunk to read.
        if (text == null) {
            return png;
        }
        byte[] body = ("tEXtComment\0" + text).getBytes(StandardCharsets.UTF_8);
        CRC32 crc = new CRC32();
        crc.update(body);
        ByteBuffer b = ByteBuffer.allocate(png.length + body.length + 8);
        // The last 12 bytes are IEND, and the new chunk goes before it. The length field counts
        // data only, so it is body minus the 4 type bytes. The CRC covers the type plus data,
        // which is all of body. The buffer grows by body plus 8 for the length and CRC. For
        // example, text "ab" gives a 14-byte body, length 10, and 22 extra bytes.
        b.put(png, 0, png.length - 12).putInt(body.length - 4).put(body).putInt((int) crc.getValue());
        return b.put(png, png.length - 12, 12).array();
    }

    /** Stores the bytes in the media stand-in and answers their media URL. */
    public static String onWhatsapp(String stubs, byte[] bytes, MediaType type) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(type);
        Map<?, ?> media = new RestTemplate().postForObject(stubs + "/media", new HttpEntity<>(bytes, headers), Map.class);
        return (String) media.get("url");
    }
}
