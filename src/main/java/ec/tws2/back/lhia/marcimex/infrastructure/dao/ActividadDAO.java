/*
 * Reads Actividad rows in two ways. One returns the activity for a single option within a date
 * range, restricted to conversations whose role id is 1, as a full list or as a page. The other
 * returns every activity of one conversation.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.dao;

import ec.tws2.back.lhia.marcimex.models.entity.Actividad;

import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ActividadDAO extends JpaRepository<Actividad, Long> {
    /**
     * Both date bounds are inclusive and results come newest id first. The join to Conversacion
     * exists only to filter on its role id.
     */
    @Query(value = "select a from Actividad a, Conversacion c where a.id_conversacion.id_conversacion = c.id_conversacion and c.roles.id = 1 and a.id_opciones.id_opciones =:id and a.fecha >= :fecha1 and a.fecha <= :fecha2 order by a.id_actividad DESC")
    List<Actividad> listadoActividadOpciones(@Param("id") Long id, @Param("fecha1") Date fecha1, @Param("fecha2") Date fecha2);

    /**
     * Uses the same filter and order as the list version, split into pages by the caller's
     * Pageable.
     */
    @Query(value = "select a from Actividad a, Conversacion c where a.id_conversacion.id_conversacion = c.id_conversacion and c.roles.id = 1 and a.id_opciones.id_opciones =:id and a.fecha >= :fecha1 and a.fecha <= :fecha2 order by a.id_actividad DESC")
    Page<Actividad> listadoActividadOpcionesPaginado(@Param("id") Long id, @Param("fecha1") Date fecha1, @Param("fecha2") Date fecha2, Pageable pageable);

    @Query("select a from Actividad a where a.id_conversacion.id_conversacion = :idConversation order by a.id asc")
    List<Actividad> listActivity(@Param("idConversation") Long idConversation );


}
