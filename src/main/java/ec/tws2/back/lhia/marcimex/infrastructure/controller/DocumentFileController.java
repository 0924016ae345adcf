/*
 * Serves a stored file's bytes as an image, looked up by name. The Content-Type comes from the
 * leading bytes of the data, not from any stored type. getImage fetches the record from the
 * repository and passes its bytes to determineImageType. It answers 404 when no record matches,
 * 415 when the bytes are neither PNG nor JPEG, and 200 with the raw bytes otherwise.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.controller;

import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.DocumentFileRepository;
import ec.tws2.back.lhia.marcimex.models.entity.DocumentFile;

import java.util.Optional;

import lombok.AllArgsConstructor;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("document-file")
@AllArgsConstructor
public class DocumentFileController {
    private DocumentFileRepository documentFileRepository;

    @GetMapping("/image/{name}")
    public ResponseEntity<byte[]> getImage(@PathVariable String name) {
        Optional<DocumentFile> documentFile = documentFileRepository.findByName(name);
        if (documentFile.isPresent()) {
            HttpHeaders headers = new HttpHeaders();
            String fileType = determineImageType(documentFile.get().getFileData());

            // A null type means the leading bytes matched neither format, so the 415 response
            // carries no body.
            if (fileType == null) {
                return new ResponseEntity<>(HttpStatus.UNSUPPORTED_MEDIA_TYPE);
            }

            headers.setContentType(MediaType.parseMediaType(fileType));
            return new ResponseEntity<>(documentFile.get().getFileData(), headers, HttpStatus.OK);
        } else {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }
    }

    /**
     * Checks the leading bytes. The four-byte PNG signature is matched only when the array holds
     * more than four bytes, and the three-byte JPEG start only when it holds more than three.
     * Anything else, including an empty array, returns null.
     */
    private String determineImageType(byte[] imageBytes) {
        if (imageBytes.length > 4 && imageBytes[0] == (byte) 0x89 && imageBytes[1] == (byte) 0x50 &&
                imageBytes[2] == (byte) 0x4E && imageBytes[3] == (byte) 0x47) {
            return "image/png";
        } else if (imageBytes.length > 3 && imageBytes[0] == (byte) 0xFF && imageBytes[1] == (byte) 0xD8 &&
                imageBytes[2] == (byte) 0xFF) {
            return "image/jpeg";
        } else {
            return null;
        }
    }
}
