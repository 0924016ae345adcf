/*
 * Declares two queries that take a message and an int topK and return a RespuestaVector inside a
 * ResponseEntity. Only the second query takes a collectionName argument.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositories;

import ec.tws2.back.lhia.marcimex.models.data.RespuestaVector;

import org.springframework.http.ResponseEntity;

public interface MilvusRepository {
    ResponseEntity<RespuestaVector> respondePreguntasMilvusCollectionV2(String mensaje, int topK);
    ResponseEntity<RespuestaVector> respondePreguntasMilvusCollection(String collectionName, String mensaje, int topK);
}
