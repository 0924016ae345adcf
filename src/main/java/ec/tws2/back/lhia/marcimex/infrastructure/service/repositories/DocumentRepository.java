/*
 * Declares two parameterless void operations, named for uploading documents and for generating
 * embeddings.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositories;

public interface DocumentRepository {
    void uploadDocument();
    void generateEmbeddingsForDocuments();
}
