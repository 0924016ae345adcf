/*
 * Queries Conversacion rows for usage statistics and for finding a phone number's conversations.
 * Some methods look up by identificador and others by numero_celular. Several return a Page, so
 * the caller's Pageable decides how many rows arrive, often just one to get the latest.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.dao;

import ec.tws2.back.lhia.marcimex.models.data.UsuariosConsumo;
import ec.tws2.back.lhia.marcimex.models.entity.Conversacion;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ConversacionDAO extends JpaRepository<Conversacion, Long> {
    /**
     * Counts distinct conversation rows per role whose fecha falls between the two dates
     * inclusive, largest count first.
     */
    @Query(value = "select tr.id AS id, tr.descripcion as rol, count( distinct tc.*) as usuarios from t_conversacion tc, t_roles tr  where tc.id_roles=tr.id and tc.fecha >= :fecha1 and tc.fecha <= :fecha2 group by  tr.id ORDER BY usuarios desc", nativeQuery = true)
    List<UsuariosConsumo> listadoUsuarios(@Param("fecha1") Date fecha1, @Param("fecha2") Date fecha2);

    boolean existsByIdentificador(String identificador);

    /**
     * Returns true only when a matching conversation is not finalizada and its fecha is strictly
     * later than the given date.
     */
    boolean existsByIdentificadorAndFinalizadaFalseAndFechaAfter(String identificador, Date fecha);


    Optional<Conversacion> findByIdentificador(String identificador);

    /**
     * LIKE lets the caller pass wildcards, and a plain number acts as equality. A Pageable of size
     * 1 yields the conversation with the highest id.
     */
    @Query("SELECT c FROM Conversacion c WHERE c.numero_celular LIKE :numeroCelular ORDER BY c.id_conversacion DESC")
    Page<Conversacion> findLastByNumeroCelular(@Param("numeroCelular") String numeroCelular, Pageable pageable);

    @Query("SELECT c FROM Conversacion c WHERE c.numero_celular LIKE :numeroCelular AND c.canal LIKE :canal  ORDER BY c.id_conversacion DESC")
    Page<Conversacion> findHistoryConversation(@Param("numeroCelular") String numeroCelular, @Param("canal") String canal, Pageable pageable);

    @Query("SELECT COUNT(DISTINCT c.numero_celular) FROM Conversacion c WHERE c.fecha BETWEEN :startDate AND :endDate")
    Long getUniqueUserCount(@Param("startDate") Date startDate, @Param("endDate") Date endDate);

    /**
     * Returns one entry per non-empty number, ordered by that number's most recent conversation
     * date.
     */
    @Query("SELECT c.numero_celular FROM Conversacion c " +
            "WHERE c.numero_celular IS NOT NULL AND c.numero_celular <> '' " +
            "GROUP BY c.numero_celular " +
            "ORDER BY MAX(c.fecha) DESC")
    Page<String> findDistinctNumeroCelular(Pageable pageable);

    @Query("SELECT c FROM Conversacion c WHERE c.numero_celular = :numeroCelular ORDER BY c.fecha DESC")
    List<Conversacion> findAllByNumeroCelular(@Param("numeroCelular") String numeroCelular);

    /**
     * Returns only unfinished conversations from fechaDesde on, inclusive, newest first.
     */
    @Query("""
	SELECT c
	FROM Conversacion c
	WHERE c.numero_celular = :numeroCelular
	AND c.fecha >= :fechaDesde
	AND c.finalizada = false
	ORDER BY c.fecha DESC
""")
    Page<Conversacion> findLastByNumeroCelularSince(
            @Param("numeroCelular") String numero,
            @Param("fechaDesde") Date fecha,
            Pageable pageable
    );



}
