package ec.tws2.back.lhia.marcimex.infrastructure.service.repositoriesImpl;

import ec.tws2.back.lhia.marcimex.infrastructure.dao.ShortLinkDAO;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.ShortLinkRepository;
import ec.tws2.back.lhia.marcimex.models.data.ProductVectorial;
import ec.tws2.back.lhia.marcimex.models.data.ResponseRobot;
import ec.tws2.back.lhia.marcimex.models.entity.ShortLink;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ShortLinkRepositoryImpl implements ShortLinkRepository {
    private static final String BASE62 = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private final String lhiaDomainUrl;
    private final ShortLinkDAO shortLinkDAO;

    public ShortLinkRepositoryImpl(
            @Value("${lhia.domain.url}") String lhiaDomainUrl,
            ShortLinkDAO shortLinkDAO) {
        this.lhiaDomainUrl = lhiaDomainUrl;
        this.shortLinkDAO = shortLinkDAO;
    }

    /**
     * Digits come out least significant first, then get reversed. Example: 125 gives 1 then 2, so
     * the result is "21" (2*62+1). Zero or negative ids give an empty string.
     */
    private String encodeBase62(long id) {
        StringBuilder sb = new StringBuilder();
        while (id > 0) {
            sb.append(BASE62.charAt((int) (id % 62)));
            id /= 62;
        }
        return sb.reverse().toString();
    }

    @Override
    public ShortLink createShortLink(String originalUrl) {
        ShortLink shortLink = new ShortLink();
        shortLink.setOriginalUrl(originalUrl);
        // The first save assigns the id the code is derived from. The second save stores the code.
        // Each call makes a new row, even for a URL already shortened.
        shortLink = shortLinkDAO.save(shortLink);
        String code = encodeBase62(shortLink.getId());
        shortLink.setCode(code);
        return shortLinkDAO.save(shortLink);
    }

    @Override
    public Optional<String> getOriginalUrl(String code) {
        return shortLinkDAO.findByCode(code)
                .map(ShortLink::getOriginalUrl);
    }

    @Override
    public ResponseRobot process(ResponseRobot responseRobot) {
        // Si no hay lista de productos, se retorna el objeto responseRobot sin modificar.
        if (responseRobot.getListProductVectorial() == null) {
            return responseRobot;
        }

        // Se crea una tarea asincrona por cada producto para acortar su enlace en paralelo
        List<CompletableFuture<Void>> futures = responseRobot.getListProductVectorial().stream()
                .map(product -> CompletableFuture.runAsync(() -> processShortLink(product)))
                .collect(Collectors.toList());

        // Espera a que terminen todas las tareas asincronas
        CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).join();
        return responseRobot; // Devuelve el objeto responseRobot con los enlaces acortados
    }

    private void processShortLink(ProductVectorial product) {
        String originalLink = product.getLink();
        // Si el enlace es valido, se genera y almacena un código de enlace acortado
        // y se le antepone la url del dominio base para armar la url final acortada
        if (originalLink != null && !originalLink.isBlank()) {
            ShortLink shortLink = createShortLink(originalLink);
            String shortUrl = lhiaDomainUrl + "/s/" + shortLink.getCode();
            product.setLink(shortUrl);
            return;
        }
    }
}
