/*
 * Turns Spring binding field errors into a map with two keys: a fixed "error" summary, and
 * "fieldErrors", which maps each field name to its message.
 */
package ec.tws2.back.lhia.marcimex.common.util;

import java.util.HashMap;
import java.util.Map;

import org.springframework.validation.BindingResult;

public class ValidationsApi {

    public static Map<String,Object> validateErrorField(BindingResult resultBinding){
        Map<String,Object> mainErrors = new HashMap<>();
        Map<String,String> fieldErrors = new HashMap<>();

        // A field with several errors keeps only the last message put, since the keys are field
        // names.
        resultBinding.getFieldErrors().forEach(error -> fieldErrors.put(error.getField(),
                "This field: ["+error.getField()+"] "+error.getDefaultMessage()));

        mainErrors.put("error","Error in validation fields");
        mainErrors.put("fieldErrors",fieldErrors);
        return mainErrors;
    }
}
