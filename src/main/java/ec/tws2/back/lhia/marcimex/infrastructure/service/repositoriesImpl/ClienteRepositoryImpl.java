package ec.tws2.back.lhia.marcimex.infrastructure.service.repositoriesImpl;

import ec.tws2.back.lhia.marcimex.infrastructure.dao.ConversacionDAO;
import ec.tws2.back.lhia.marcimex.infrastructure.dao.ConversacionDetalleDAO;
import ec.tws2.back.lhia.marcimex.infrastructure.dao.PurchaseDAO;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.ClienteRepository;
import ec.tws2.back.lhia.marcimex.models.dto.ClienteListaDTO;
import ec.tws2.back.lhia.marcimex.models.dto.ClienteResumenDTO;
import ec.tws2.back.lhia.marcimex.models.dto.CompraResumenDTO;
import ec.tws2.back.lhia.marcimex.models.dto.ConsultaProductoDTO;
import ec.tws2.back.lhia.marcimex.models.dto.InteraccionDTO;
import ec.tws2.back.lhia.marcimex.models.entity.Conversacion;
import ec.tws2.back.lhia.marcimex.models.entity.Purchase;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

/**
 * Implementación del repositorio responsable de la gestión de la información de Clientes.
 * <p>
 * Diseñado como un <b>Repositorio de Lectura Agregada (Read Model)</b>. Su principal responsabilidad
 * es consolidar información fragmentada en múltiples entidades relacionales (Conversaciones,
 * Historiales de Chat y Compras) para generar las vistas de negocio solicitadas por el módulo CRM.
 * </p>
 * <p><b>Estrategia de Resolución:</b></p>
 * <ul>
 * <li><b>Identificadores:</b> Utiliza el {@code numeroCelular} como llave primaria lógica para unificar al cliente.</li>
 * <li><b>Composición:</b> Realiza múltiples consultas al DAO y ensambla los resultados en memoria (Java Streams) o en DTOs anidados.</li>
 * </ul>
 */
@Service
public class ClienteRepositoryImpl implements ClienteRepository {

    /**
     * DAO para acceder a los metadatos de las conversaciones.
     * Nos permite encontrar el "cliente" mediante la tabla origen de los mensajes.
     */
    @Autowired
    private ConversacionDAO conversacionDAO;

    /**
     * DAO para acceder al historial de mensajes (chat).
     * Se accede vía IDs de conversación.
     */
    @Autowired
    private ConversacionDetalleDAO conversacionDetalleDAO;

    /**
     * DAO para acceder a la información transaccional de compras.
     * Fuente primaria para calcular métricas de consumo.
     */
    @Autowired
    private PurchaseDAO purchaseDAO;

    /**
     * {@inheritDoc}
     * <p>
     * <b>Lógica de Agregación (Group By & Enrich):</b>
     * <ol>
     * <li>Consulta la lista de números de celular únicos que interactuaron con el sistema.</li>
     * <li>Itera sobre la lista para buscar el metadato más reciente (Nombre y Canal) de cada número.</li>
     * <li>Construye el DTO final iterativamente (N+1 queries) para mapear los datos demográficos.</li>
     * <li>Se encapsula en una {@link PageImpl} manteniendo los metadatos de paginación originales de la consulta.</li>
     * </ol>
     * </p>
     */
    @Override
    public Page<ClienteListaDTO> obtenerListadoClientes(Pageable pageable) {
        // 1. Obtenemos solo los números de celular únicos de la página solicitada
        Page<String> numerosUnicos = conversacionDAO.findDistinctNumeroCelular(pageable);

        // 2. Transformamos esos números en el DTO con Nombre y Canal
        List<ClienteListaDTO> lista = numerosUnicos.getContent().stream().map(numero -> {

            // Usamos el método paginado con un PageRequest de 1 elemento para obtener la última conversación
            Page<Conversacion> ultimaConvPage = conversacionDAO.findLastByNumeroCelular(
                    numero,
                    PageRequest.of(0, 1)
            );

            // "N/A" stays in every field when the number has no conversation row.
            String nombre = "N/A";
            String canal = "N/A";
            String fecha = "N/A";

            // Si la página tiene contenido (al menos 1 resultado), tomamos el primero
            if (!ultimaConvPage.isEmpty()) {
                // PageRequest.of(0, 1) limits the result to one row; that row is taken as the
                // latest conversation for this number.
                Conversacion c = ultimaConvPage.getContent().get(0);
                nombre = c.getUsuario();
                canal = c.getCanal();
                // The date is sent as its toString text; "N/A" when it is null.
                fecha = c.getFecha() != null ? c.getFecha().toString() : "N/A";
            }

            // One extra query runs per number, so a page of 20 numbers costs 21 queries.
            return new ClienteListaDTO(numero, nombre, canal, fecha);
        }).collect(Collectors.toList());

        // 3. Retornamos la página con la lista transformada
        return new PageImpl<>(lista, pageable, numerosUnicos.getTotalElements());
    }

    /**
     * {@inheritDoc}
     * <p>
     * <b>Ensamblaje de Perfil 360° en Memoria:</b>
     * <ol>
     * <li><b>Paso 1 (Chat):</b> Obtiene todas las conversaciones históricas del celular y extrae los IDs. Luego recupera todos los mensajes usando esos IDs.</li>
     * <li><b>Paso 2 (Transacciones):</b> Obtiene todas las órdenes asociadas al celular (`platformId`) y las particiona en memoria en dos listas: Compras completadas vs. Consultas no completadas.</li>
     * <li><b>Paso 3 (Métricas):</b> Sobre las compras completadas calcula el monto total gastado y la cantidad de transacciones.</li>
     * <li><b>Paso 4 (Ensamblaje):</b> Proyecta las entidades de BD a Listas de DTOs (`CompraResumenDTO`, `InteraccionDTO`, `ConsultaProductoDTO`) y construye el objeto `resumen`.</li>
     * </ol>
     * </p>
     */
    @Override
    public ClienteResumenDTO obtenerDetalleCliente(String telefono) {
        // 1. Obtener todas las conversaciones donde este teléfono participó
        List<Conversacion> conversaciones = conversacionDAO.findAllByNumeroCelular(telefono);

        // Extraemos los IDs para buscar todo el historial de mensajes de una vez
        List<Long> convIds = conversaciones.stream()
                .map(Conversacion::getId_conversacion)
                .collect(Collectors.toList());

        // 2. Obtener Interacciones (Detalle del chat)
        List<InteraccionDTO> interacciones = new ArrayList<>();
        // Skips the IN query entirely when the number has no conversations, leaving the
        // interaction list empty.
        if (!convIds.isEmpty()) {
            interacciones = conversacionDetalleDAO.findAllByConversacionIds(convIds).stream()
                    .map(cd -> new InteraccionDTO(cd.getRol(), cd.getMensaje(), cd.getFecha()))
                    .collect(Collectors.toList());
        }

        // 3. Obtener Compras (VENTAS EXITOSAS)
        List<Purchase> allPurchases = purchaseDAO.findByPlatformId(telefono);

        // Compras completadas
        List<Purchase> actualPurchases = allPurchases.stream()
                .filter(p -> p.getCompleted() != null && p.getCompleted())
                .collect(Collectors.toList());

        // Consultas: compras no completadas o sin estado
        List<Purchase> consultations = allPurchases.stream()
                .filter(p -> p.getCompleted() == null || !p.getCompleted())
                .collect(Collectors.toList());

        // Convertir a DTOs
        List<CompraResumenDTO> comprasDTO = actualPurchases.stream().map(p -> {
            // A purchase with null details yields an empty item list; a detail with no description
            // shows "Producto sin título".
            List<String> items = new ArrayList<>();
            if (p.getPurchaseDetails() != null) {
                items = p.getPurchaseDetails().stream()
                        .map(d -> d.getDescription() != null ? d.getDescription() : "Producto sin título")
                        .collect(Collectors.toList());
            }
            // completed is always true here, because only completed purchases reach this mapping.
            return new CompraResumenDTO(p.getId(), p.getTotalAmount(), p.getPaymentMethod(), p.getCreatedAt(),p.getCompleted(), items);
        }).collect(Collectors.toList());

        // Mapear Consultas
        List<ConsultaProductoDTO> consultasDTO = consultations.stream()
                .flatMap(p -> p.getPurchaseDetails() == null ? 
                        new ArrayList<ConsultaProductoDTO>().stream() : 
                        p.getPurchaseDetails().stream().map(d -> new ConsultaProductoDTO(
                                d.getDescription() != null ? d.getDescription() : "Producto consultado",
                                d.getProductId(),
                                p.getCreatedAt()
                        )))
                .collect(Collectors.toList());

        // 4. Calcular Total Gastado (Solo sobre compras reales)
        Double totalGastado = actualPurchases.stream()
                .mapToDouble(p -> p.getTotalAmount() != null ? p.getTotalAmount().doubleValue() : 0.0)
                .sum();

        // Counts only completed purchases, like totalGastado. That total sums amounts as double,
        // with a null amount counted as 0. For example, amounts of 10.50, null and 20.25 give
        // 30.75 across 3 purchases. A purchase whose completed is null or false lands only among
        // the consultations, never in these figures.
        Integer numCompras = actualPurchases.size();

        // 5. Construir el Resumen Consolidado
        ClienteResumenDTO resumen = new ClienteResumenDTO();
        // The name comes from the first conversation in DAO order; "Cliente Point" is used when
        // the number has none.
        resumen.setNombre(!conversaciones.isEmpty() ? conversaciones.get(0).getUsuario() : "Cliente Point");
        resumen.setTelefono(telefono);
        resumen.setTotalGastado(totalGastado);
        resumen.setNumeroCompras(numCompras);
        resumen.setCompras(comprasDTO);
        resumen.setInteracciones(interacciones);
        // Asignamos la lista de consultas
        resumen.setConsultasProductos(consultasDTO);

        // Every list in the summary is non-null, possibly empty, even for an unknown phone number.
        return resumen;
    }
}
