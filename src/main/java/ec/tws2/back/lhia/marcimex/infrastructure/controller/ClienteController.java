/*
 * Exposes two read-only GET endpoints under /cliente that hand each request straight to
 * ClienteRepository and wrap its result in a 200 response; both require the caller to hold the
 * user role.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.controller;

import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.ClienteRepository;
import ec.tws2.back.lhia.marcimex.models.dto.ClienteListaDTO;
import ec.tws2.back.lhia.marcimex.models.dto.ClienteResumenDTO;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("cliente")
@AllArgsConstructor
public class ClienteController {

    /**
     * Injected through the Lombok-generated constructor; all query logic lives behind it.
     */
    private ClienteRepository clienteRepository;

    /**
     * Spring builds the Pageable from the page, size and sort query parameters, so the page shape
     * comes entirely from the caller.
     */
    @GetMapping("/listado")
    @CrossOrigin(origins = "*", allowedHeaders = "*")
    @PreAuthorize("hasRole('user')")
    public ResponseEntity<Page<ClienteListaDTO>> obtenerListadoClientes(final Pageable pageable) {
        return ResponseEntity.ok(clienteRepository.obtenerListadoClientes(pageable));
    }

    /**
     * The telefono path segment goes to the repository unchanged, and its result is returned with
     * status 200.
     */
    @GetMapping("/detalle/{telefono}")
    @CrossOrigin(origins = "*", allowedHeaders = "*")
    @PreAuthorize("hasRole('user')")
    public ResponseEntity<ClienteResumenDTO> obtenerDetalleCliente(@PathVariable final String telefono) {
        return ResponseEntity.ok(clienteRepository.obtenerDetalleCliente(telefono));
    }
}
