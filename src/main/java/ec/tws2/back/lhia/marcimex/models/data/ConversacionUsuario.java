package ec.tws2.back.lhia.marcimex.models.data;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Un mensaje del diálogo con el modelo de chat (role: system, user o assistant).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ConversacionUsuario {
    private String role;
    private String content;
}
