/*
 * Declares two lookups that return lists of Actividad entities: one takes an actividadId and one
 * takes no arguments.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositories;

import ec.tws2.back.lhia.marcimex.models.entity.Actividad;

import java.util.List;

public interface ActivityRepository {
    List<Actividad> listActivity(Long actividadId);
    List<Actividad> listActivityAll();
}
