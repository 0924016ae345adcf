/*
 * Manages prompts by name or id through the prompt DAO, returning either the entity itself or a
 * response built with the shared ok or error helper.
 */
package ec.tws2.back.lhia.marcimex.infrastructure.service.repositoriesImpl;

import ec.tws2.back.lhia.marcimex.common.transactions.TransactionCustom;
import ec.tws2.back.lhia.marcimex.infrastructure.dao.PromptDAO;
import ec.tws2.back.lhia.marcimex.infrastructure.service.repositories.PromptRepository;
import ec.tws2.back.lhia.marcimex.models.entity.TPrompt;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class PromptRepositoryImpl implements PromptRepository {

	private final PromptDAO promptDAO;

	@Override
	public TPrompt findByName(String name) {
		// A missing name throws a RuntimeException whose message getFindByName later turns into an
		// error response.
		return promptDAO.findByName(name).orElseThrow(() -> new RuntimeException("Prompt not found."));
	}
	
	@Override
	public ResponseEntity<?> postCreatePrompt(TPrompt prompt){
		TPrompt promptNew = promptDAO.save(prompt);
		return TransactionCustom.ok(promptNew);
	}
	
	@Override
	public ResponseEntity<?> putUpdatePrompt(Long id, TPrompt prompt) {
		// Only name and content are copied onto the loaded prompt, so its other fields keep their
		// stored values; an unknown id yields an error response instead of creating a record.
		Optional<TPrompt> promptTemp = promptDAO.findById(id);
		if(promptTemp.isPresent()) {
			promptTemp.get().setName(prompt.getName());
			promptTemp.get().setContent(prompt.getContent());
			TPrompt promptUpdate = promptDAO.save(promptTemp.get());
			return TransactionCustom.ok(promptUpdate);
		}
		return TransactionCustom.error("Prompt not found.");
	}
	
	@Override
	public ResponseEntity<?> getFindByName(String name){
		try {
			TPrompt prompt = findByName(name);
			return TransactionCustom.ok(prompt);
		}catch(RuntimeException e){
			return TransactionCustom.error(e.getMessage());
		}
	}
}
