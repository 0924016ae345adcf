package ec.tws2.back.lhia.marcimex.models.data;

import ec.tws2.back.lhia.marcimex.models.enums.StatusTransactions;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Envoltura común de las respuestas de la API.
 *
 * @param <T> tipo del contenido
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ResponseResult<T> {
    private boolean success;
    private StatusTransactions status;
    private String message;
    private T payload;
}
