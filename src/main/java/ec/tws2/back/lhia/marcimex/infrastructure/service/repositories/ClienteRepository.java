/*
 * Declares a paged list of ClienteListaDTO rows and one ClienteResumenDTO detail looked up by a
 * String identificacion. The caller's Pageable sets the page size and offset.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositories;

import ec.tws2.back.lhia.marcimex.models.dto.ClienteListaDTO;
import ec.tws2.back.lhia.marcimex.models.dto.ClienteResumenDTO;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface ClienteRepository {
    Page<ClienteListaDTO> obtenerListadoClientes(Pageable pageable);

    ClienteResumenDTO obtenerDetalleCliente(String identificacion);
}
