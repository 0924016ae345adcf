package ec.tws2.back.lhia.marcimex.models.data;

/**
 * Getter-only interface returning an id, a role string and a Long from getUsuarios.
 */
public interface UsuariosConsumo {
    Long getId();

    String getRol();

    Long getUsuarios();
}
