/*
 * Exercises the media endpoints end to end against the running application and its stub server:
 * describing an image, exporting a conversation file, serving image blobs from the document-file
 * table, and serving images from a fixed folder on disk. Each test builds its own inputs tagged
 * with the per-instance run value. It sends them through the inherited HTTP client, then checks
 * both the responses and what the stub server recorded. The stub server's recorded lists, the
 * database rows and the folder files are shared with other tests and runs. For that reason only
 * the last recorded element is inspected, and rows and files carry run in their names.
 */
package ec.tws2.back.lhia.marcimex.media;

import static org.assertj.core.api.Assertions.assertThat;

import ec.tws2.back.lhia.marcimex.ApiTestSupport;
import ec.tws2.back.lhia.marcimex.voucher.TestImages;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;

class MediaApiTest extends ApiTestSupport {

    /**
     * A byte sequence that is stored and then expected back unchanged from both the document-file
     * and the complements endpoints, each of which must label it image/jpeg.
     */
    static final byte[] JPEG = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 0, 0x10, 'J', 'F', 'I', 'F'};

    /**
     * Taken once per test instance, and JUnit creates one instance per test method by default.
     * Names, idPlatform values and image text built from it therefore do not match leftovers from
     * earlier runs in the shared database, folder or stub history.
     */
    final String run = String.valueOf(System.nanoTime());

    @Autowired
    JdbcTemplate jdbc;

    @Test
    void describeStoresTheImageAndAnswersTheVisionText() throws Exception {
        // The URL returned here is what /image/describe downloads. The same two-line string passed
        // to TestImages.png is later expected verbatim as the describe payload, newline included.
        String url = TestImages.onWhatsapp(STUBS, TestImages.png("Refrigeradora RI-" + run + "\nno frost, 420 litros"), MediaType.IMAGE_PNG);

        ResponseEntity<Map> described = rest.postForEntity("/image/describe", new HttpEntity<>(Map.of("imageUrl", url), bearer("")), Map.class);
        assertThat(described.getBody()).containsEntry("success", true)
                .containsEntry("payload", "Refrigeradora RI-" + run + "\nno frost, 420 litros");
        // Only the last entry of the stub's stored-file list is checked, because that list keeps
        // growing across tests and runs. After a successful describe it must be a PNG in the
        // VOUCHER folder.
        List<Map<String, Object>> stored = rest.getRestTemplate().getForObject(STUBS + "/v1/stored-file", List.class);
        assertThat(stored.get(stored.size() - 1)).containsEntry("folder", "VOUCHER").containsEntry("contentType", "image/png");

        // An empty body gives 400 with fieldErrors inside the payload. The valid body sent without
        // the bearer header gives 401, so validation and authentication are both covered.
        ResponseEntity<Map> missing = rest.postForEntity("/image/describe", new HttpEntity<>(Map.of(), bearer("")), Map.class);
        assertThat(missing.getStatusCode().value()).isEqualTo(400);
        assertThat((Map<String, Object>) missing.getBody().get("payload")).containsKey("fieldErrors");
        assertThat(rest.postForEntity("/image/describe", Map.of("imageUrl", url), Map.class).getStatusCode().value()).isEqualTo(401);
    }

    /**
     * Only type and urlFile vary between calls. idPlatform "5939" + run is what exported() checks
     * to confirm the last migrated conversation came from this test.
     */
    Map<String, Object> item(String type, String urlFile) {
        return Map.of("idPlatform", "5939" + run, "platform", "whatsapp", "nick", "Ana", "type", type,
                "message", "mi refri", "urlFile", urlFile, "createdAt", "2026-12-10T10:00:00");
    }

    /** The message of the last conversation the meta backend received for this run. */
    String exported() {
        // The stub's migration history grows with every export, so each export call must be
        // followed by this read before the next export, or the last element would belong to a
        // later call.
        List<Map<String, Object>> got = rest.getRestTemplate().getForObject(STUBS + "/history-conversation/migrate-conversation", List.class);
        Map<String, Object> last = got.get(got.size() - 1);
        assertThat((Map<String, Object>) last.get("conversation")).containsEntry("idPlatform", "5939" + run);
        // Only the first item's message is returned; for files it carries the stored file's URL.
        return (String) ((List<Map<String, Object>>) last.get("items")).get(0).get("message");
    }

    @Test
    void exportFileConversationStoresTheFileAndSendsItsPath() throws Exception {
        // The media id is the last path segment of the stub URL. It is reused below as the mid
        // parameter of a lookaside-style URL, and the V2 export is expected to succeed with that
        // URL.
        String media = TestImages.onWhatsapp(STUBS, TestImages.png(null), MediaType.IMAGE_PNG);
        String mid = media.substring(media.lastIndexOf('/') + 1);

        assertThat(rest.postForEntity("/historyConversation/exportFileConversation", item("image", media), Map.class)
                .getBody()).containsEntry("success", true);
        // For an image, the exported message is Markdown image syntax: the item's message is the
        // alt text and a /files/ URL ending in .png is the target. For audio it is the bare
        // /files/ URL ending in .ogg, so the extension follows the uploaded content type.
        assertThat(exported()).matches("!\\[mi refri]\\(" + STUBS + "/files/[^)]+\\.png\\)");
        String audio = TestImages.onWhatsapp(STUBS, ("OggS nota de voz " + run).getBytes(), MediaType.parseMediaType("audio/ogg"));
        assertThat(rest.postForEntity("/historyConversation/exportFileConversation", item("audio", audio), Map.class)
                .getBody()).containsEntry("success", true);
        assertThat(exported()).matches(STUBS + "/files/[^)]+\\.ogg");

        // The URL holds no stub path, only the mid taken from the stub media URL; the exported
        // message must still point under /files/.
        String lookaside = "https://lookaside.fbsbx.com/whatsapp_business/attachments/?mid=" + mid + "&ext=1";
        assertThat(rest.postForEntity("/historyConversation/exportFileConversationV2",
                new HttpEntity<>(item("document", lookaside), bearer("")), Map.class).getBody()).containsEntry("success", true);
        assertThat(exported()).startsWith(STUBS + "/files/");

        // Failure answers: a stub media id with nothing behind it gives the generic message on the
        // first endpoint. V2 instead reports an exception message, one for a URL with no mid and
        // one starting with the downstream 404 status.
        assertThat(rest.postForEntity("/historyConversation/exportFileConversation", item("image", STUBS + "/media/7"), Map.class)
                .getBody()).containsEntry("message", "No se pudo procesar el archivo");
        assertThat(rest.postForEntity("/historyConversation/exportFileConversationV2",
                new HttpEntity<>(item("image", "https://example.com/a/b"), bearer("")), Map.class).getBody())
                .containsEntry("message", "Excepción en exportación: URL no contiene mid válido");
        assertThat((String) rest.postForEntity("/historyConversation/exportFileConversationV2",
                new HttpEntity<>(item("image", STUBS + "/media/7"), bearer("")), Map.class).getBody().get("message"))
                .startsWith("Excepción en exportación: 404");
    }

    @Test
    void documentFileImageServesPngAndJpegOnly() throws Exception {
        byte[] png = TestImages.png(null);
        // The row names are run plus png, jpg or txt. The endpoint looks rows up by that whole
        // name, so the suffix is part of the key, not a file extension.
        for (Object[] row : new Object[][] {{"png", png}, {"jpg", JPEG}, {"txt", "hola".getBytes()}}) {
            jdbc.update("INSERT INTO lhia_marcimex.t_document_file (name, file_data) VALUES (?, ?)", run + row[0], row[1]);
        }
        ResponseEntity<byte[]> p = rest.getForEntity("/document-file/image/" + run + "png", byte[].class);
        assertThat(p.getHeaders().getContentType()).isEqualTo(MediaType.IMAGE_PNG);
        assertThat(p.getBody()).isEqualTo(png);
        ResponseEntity<byte[]> j = rest.getForEntity("/document-file/image/" + run + "jpg", byte[].class);
        assertThat(j.getHeaders().getContentType()).isEqualTo(MediaType.IMAGE_JPEG);
        assertThat(j.getBody()).isEqualTo(JPEG);
        // Text bytes give 415 and a name with no row gives 404, so only the PNG and JPEG rows are
        // served.
        assertThat(rest.getForEntity("/document-file/image/" + run + "txt", byte[].class).getStatusCode().value()).isEqualTo(415);
        assertThat(rest.getForEntity("/document-file/image/" + run + "none", byte[].class).getStatusCode().value()).isEqualTo(404);
        // Rows are removed by the run prefix; a failed assertion earlier leaves them behind, but
        // later runs use a different prefix.
        jdbc.update("DELETE FROM lhia_marcimex.t_document_file WHERE name LIKE ?", run + "%");
    }

    /** ComplementsController reads a fixed folder outside the repository: the test puts its images there and removes them. */
    @Test
    void complementsServesImagesOfTheFolder() throws Exception {
        // createDirectories does not fail when the folder already exists. The files are named
        // after run so they cannot clash with other files there.
        Path dir = Files.createDirectories(Path.of("/opt/lhia/armonia-serinco/imagenes/chia"));
        Path png = Files.write(dir.resolve(run + ".png"), TestImages.png(null));
        Path jpg = Files.write(dir.resolve(run + ".jpeg"), JPEG);
        // The finally block deletes both files even when an assertion fails, because the folder
        // lies outside the build directory and nothing else cleans it.
        try {
            ResponseEntity<byte[]> p = rest.getForEntity("/complements/" + run + ".png", byte[].class);
            assertThat(p.getHeaders().getContentType()).isEqualTo(MediaType.IMAGE_PNG);
            assertThat(p.getBody()).isEqualTo(Files.readAllBytes(png));
            ResponseEntity<byte[]> j = rest.getForEntity("/complements/" + run + ".jpeg", byte[].class);
            assertThat(j.getHeaders().getContentType()).isEqualTo(MediaType.IMAGE_JPEG);
            assertThat(j.getBody()).isEqualTo(JPEG);
            // A .gif name with no file behind it answers 404.
            assertThat(rest.getForEntity("/complements/" + run + ".gif", byte[].class).getStatusCode().value()).isEqualTo(404);
        } finally {
            Files.delete(png);
            Files.delete(jpg);
        }
    }
}
