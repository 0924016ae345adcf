/*
 * Getter-only view exposing an Integer id and a name for each row.
 */
package ec.tws2.back.lhia.marcimex.models.projection;

public interface CanalResume {
    Integer getId();
    String getName();
}
