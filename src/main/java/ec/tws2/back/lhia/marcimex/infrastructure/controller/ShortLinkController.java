/*
 * Creates short codes for long URLs under the /s path and redirects visitors from a code back to
 * the stored URL. POST reads the body's "url", has the repository service save a ShortLink, and
 * returns the public short address built from the configured domain and the code. GET on /s/{code}
 * asks the same service for the stored URL, then either redirects to it or answers 404.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.controller;

import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.ShortLinkRepository;
import ec.tws2.back.lhia.marcimex.models.entity.ShortLink;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

@RestController
@RequestMapping("/s")
public class ShortLinkController {

    private final ShortLinkRepository service;
    private final String lhiaDomainUrl;

    @PostMapping
    public ResponseEntity<Map<String, String>> create(@RequestBody Map<String, String> request) {
        String originalUrl = request.get("url");
        ShortLink shortLink = service.createShortLink(originalUrl);
        // The parts are joined with no slash handling: domain D and code abc give D/s/abc, and a
        // domain ending in a slash gives a double slash.
        String shortUrl = lhiaDomainUrl + "/s/" + shortLink.getCode();
        return ResponseEntity.ok(Map.of("shortUrl", shortUrl, "code", shortLink.getCode(), "originalUrl", originalUrl));
    }

    @GetMapping("/{code}")
    public void redirect(@PathVariable String code, HttpServletResponse response) throws IOException {
        service.getOriginalUrl(code).ifPresentOrElse(url -> {
            try {
                response.sendRedirect(url);
            } catch (IOException e) {
                // sendRedirect throws the checked IOException, and the lambda passed to
                // ifPresentOrElse cannot rethrow it, so it is wrapped in an unchecked exception.
                throw new RuntimeException(e);
            }
        }, () -> {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, "Link not found");
        });
    }

    public ShortLinkController(final ShortLinkRepository service, @Value("${lhia.domain.url}") String lhiaDomainUrl) {
        this.service = service;
        this.lhiaDomainUrl = lhiaDomainUrl;
    }
}
