/*
 * Pages vouchers as DTOs joined to their conversation to pick up numero_celular, and counts
 * vouchers created in a window.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.dao;

import ec.tws2.back.lhia.marcimex.models.dto.VoucherDTO;
import ec.tws2.back.lhia.marcimex.models.entity.Voucher;

import java.util.Date;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface VoucherDAO extends JpaRepository<Voucher, Long> {

  /**
   * The inner join drops vouchers with no conversation whose identificador matches. Both date
   * bounds are inclusive. Sorting by id keeps pages stable. nameFile is returned as stored, with
   * no prefix.
   */
  @Query("SELECT new ec.tws2.back.lhia.marcimex.models.dto.VoucherDTO(" +
    "v.id, v.conversationId, v.description, v.nameFile, v.valid, v.totalTokens, " +
    "v.idSubscription, v.createdAt,v.lastName,v.firstName,v.identification,c.numero_celular) FROM Voucher v JOIN Conversacion c ON v.conversationId = c.identificador WHERE v.createdAt >= :startDate AND v.createdAt <= :endDate ORDER BY v.id ASC")
  Page<VoucherDTO> findVouchersForDays(@Param("startDate") Date startDate,
                                       @Param("endDate") Date endDate, Pageable pageable);

  /**
   * Same join and order with no date filter. CONCAT prepends baseUrl to nameFile, so "base/" with
   * "a.pdf" yields "base/a.pdf". A null nameFile gives a null result.
   */
  @Query("SELECT new ec.tws2.back.lhia.marcimex.models.dto.VoucherDTO(" +
    "v.id, v.conversationId, v.description, CONCAT(:baseUrl, v.nameFile), v.valid, v.totalTokens, " +
    "v.idSubscription, v.createdAt,v.lastName,v.firstName,v.identification, c.numero_celular) " +
    "FROM Voucher v JOIN Conversacion c ON v.conversationId = c.identificador ORDER BY v.id ASC")
  Page<VoucherDTO> findVouchers(@Param("baseUrl") String baseUrl, Pageable pageable);
  /**
   * Counts without the conversation join, so the total can exceed the rows the paged queries
   * return. BETWEEN includes both ends.
   */
  @Query("SELECT COUNT(v) FROM Voucher v WHERE v.createdAt BETWEEN :startDate AND :endDate")
  Long countByCreatedAtBetween(@Param("startDate") Date startDate,
                                      @Param("endDate") Date endDate);

  /**
   * As above, but counts only vouchers with totalTokens greater than zero.
   */
  @Query("SELECT COUNT(v) FROM Voucher v WHERE v.totalTokens > 0 AND v.createdAt BETWEEN :startDate AND :endDate")
  Long countByCreatedAtBetweenAndTotalTokens(@Param("startDate") Date startDate,
                                             @Param("endDate") Date endDate);
}
