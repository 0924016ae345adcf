/*
 * Reports how often each option was consulted for a role within a date range.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.dao;

import ec.tws2.back.lhia.marcimex.models.data.TemasConsumo;
import ec.tws2.back.lhia.marcimex.models.entity.Opciones;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface OpcionesDAO extends JpaRepository<Opciones, Long> {

    /**
     * Counts the joined activity rows per option and takes their latest fecha, with the role
     * filter as a substring match. Because the later inner joins and the date filter need an
     * activity row, options without activity in range are omitted.
     */
    @Query(value = "SELECT to2.id_opciones as id_carpeta, to2.nombre, COUNT(to2.id_opciones) as total_pregunta, MAX(ta.fecha) as fecha_ultima_consulta FROM t_opciones to2 LEFT JOIN t_actividad ta ON ta.id_opciones = to2.id_opciones JOIN t_conversacion tc2 ON ta.id_conversacion = tc2.id_conversacion JOIN t_roles tr ON tr.id = tc2.id_roles WHERE tr.descripcion LIKE CONCAT('%', :rol, '%') AND ta.fecha >= :fecha1 AND ta.fecha <= :fecha2 GROUP BY to2.id_opciones ORDER BY to2.id_opciones", nativeQuery = true)
    List<TemasConsumo> listadoTemasFrecuencia(@Param("fecha1") Date fecha1, @Param("fecha2") Date fecha2, @Param("rol") String rol);
}
