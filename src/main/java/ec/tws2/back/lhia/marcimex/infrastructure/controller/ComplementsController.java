package ec.tws2.back.lhia.marcimex.infrastructure.controller;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.springframework.core.io.Resource;
import org.springframework.core.io.UrlResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("complements")
public class ComplementsController {

    /**
     * Absolute directory on the host. Images are served only from inside it.
     */
    private static final String BASE_DIR = "/opt/lhia/armonia-serinco/imagenes/chia/";

    @GetMapping("/{nombreImagen}")
    public ResponseEntity<Resource> getImage(@PathVariable final String nombreImagen) throws IOException {
        // Construir la ruta del archivo
        final Path baseDir = Paths.get(BASE_DIR).normalize();
        // normalize collapses ".." segments, so the startsWith check sees the real target. For
        // example, "../x.png" lands outside baseDir and gets 404.
        final Path imagePath = baseDir.resolve(nombreImagen).normalize();
        final Resource resource = new UrlResource(imagePath.toUri());

        // Verificar que la imagen exista y quede dentro de la carpeta base
        if (imagePath.startsWith(baseDir) && resource.exists() && resource.isReadable()) {
            // Determinar dinámicamente el tipo de contenido basado en la extensión del archivo
            final HttpHeaders headers = new HttpHeaders();
            // The extension is the text after the last dot, lower-cased. "photo.JPG" gives jpg,
            // and "a.tar.gz" gives gz.
            final String[] filenameParts = nombreImagen.split("\\.");
            if (filenameParts.length > 1) {
                final String fileExtension = filenameParts[filenameParts.length - 1].toLowerCase();

                // Usar un mapeo para determinar el tipo de contenido
                final Map<String, MediaType> extensionToMediaType = new HashMap<>();
                // Any extension not listed here falls back to application/octet-stream.
                extensionToMediaType.put("jpg", MediaType.IMAGE_JPEG);
                extensionToMediaType.put("jpeg", MediaType.IMAGE_JPEG);
                extensionToMediaType.put("png", MediaType.IMAGE_PNG);
                extensionToMediaType.put("gif", MediaType.IMAGE_GIF);

                // Obtener el tipo de contenido basado en la extensión
                final MediaType mediaType = extensionToMediaType
                        .getOrDefault(fileExtension, MediaType.APPLICATION_OCTET_STREAM);
                headers.setContentType(mediaType);
            } else {
                // Si no hay extensión, usar APPLICATION_OCTET_STREAM
                headers.setContentType(MediaType.APPLICATION_OCTET_STREAM);
            }

            return ResponseEntity.ok()
                    .headers(headers)
                    .body(resource);
        } else {
            // Missing, unreadable and out-of-directory files all get the same 404.
            return ResponseEntity.notFound().build();
        }
    }
}
