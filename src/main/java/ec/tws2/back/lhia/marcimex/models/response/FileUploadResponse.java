/*
 * Jackson target for the storage service reply; unknown properties are ignored at both levels, so
 * only payload.id and payload.path are read.
 */
package ec.tws2.back.lhia.marcimex.models.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Respuesta del servicio de almacenamiento de archivos: {@code {payload: {id, path}}}.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class FileUploadResponse {
    /**
     * Null when the reply has no payload object, so callers must check it before reading id or
     * path.
     */
    private FilePayload payload;

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class FilePayload {
        private String id;
        private String path;
    }
}
