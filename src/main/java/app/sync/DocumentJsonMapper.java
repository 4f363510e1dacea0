package app.sync;

import com.cloudant.sync.documentstore.DocumentRevision;

import org.json.JSONObject;

import java.util.Map;

/**
 * A stored document as the JSON a micro-app reads: its body's fields with "_id" and "_rev".
 */
public class DocumentJsonMapper {

    /** null when the document or its body is missing. */
    public static JSONObject toJson(DocumentRevision document) {
        if (document == null || document.getBody() == null) {
            return null;
        }
        Map<String, Object> body = document.getBody().asMap();
        JSONObject json = new JSONObject(body);
        try {
            json.put("_id", document.getId());
            json.put("_rev", document.getRevision());
        } catch (Exception e) {
            return null;
        }
        return json;
    }
}
