/*
 * Reads ConversacionDetalle rows to total tokens, count conversations, and fetch message details
 * for one or several conversations.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.dao;

import ec.tws2.back.lhia.marcimex.models.entity.ConversacionDetalle;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ConversacionDetalleDAO  extends JpaRepository<ConversacionDetalle, Long> {


    /**
     * SUM over no matching rows gives null, so callers can receive null rather than zero.
     */
    @Query( "select sum(cd.tokens) from ConversacionDetalle cd where cd.fecha >= :fecha1 and cd.fecha <= :fecha2")
    String obtenerTokens(@Param("fecha1") Date fecha1, @Param("fecha2") Date fecha2);

    /**
     * LIMIT 1 leaves at most one element: the detail with the highest id for that identificador.
     */
    @Query( "select cd from ConversacionDetalle cd where cd.id_conversacion.identificador = :identificador order by cd.id_conversacion_detalle DESC limit 1")
    List<ConversacionDetalle> obtenerConversacion(@Param("identificador") String identificador);

    /**
     * DATE drops the time of day, so every detail on the end date is counted.
     */
    @Query("SELECT COUNT(DISTINCT cd.id_conversacion) FROM ConversacionDetalle cd WHERE FUNCTION('DATE', cd.fecha) BETWEEN :startDate AND :endDate")
    Long countConversationsWithLhia(@Param("startDate") Date startDate, @Param("endDate") Date endDate);

    @Query("SELECT cd FROM ConversacionDetalle cd WHERE cd.id_conversacion.id_conversacion IN :ids ORDER BY cd.fecha ASC")
    List<ConversacionDetalle> findAllByConversacionIds(@Param("ids") List<Long> ids);

}
