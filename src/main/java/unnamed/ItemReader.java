/*
 * Loads a kept report by its numeric id from the store into report and content. It shows an error
 * and returns false when the id is not numeric or the report is gone.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import app.Startup;

import shop.Widgets;
import shop.func.MyShop;

import tobject.TObject;

/** Reads the text of a kept report from the store, unpacking it when it was kept compressed. */
class ItemReader {
    private final String id;
    String content = "";
    TObject report = new TObject();

    ItemReader(String id) {
        this.id = id == null ? "" : id.trim();
    }

    boolean read() {
        // Only an all-digit id is looked up, so any other id is treated as not kept.
        TObject found = id.matches("\\d+") ? Startup.sessionStore.getReport(Integer.parseInt(id)) : null;
        if (found == null) {
            Widgets.showError("The report " + id + " is no longer kept.");
            return false;
        }
        report = found;
        // A compressed report's "packed" text is decoded with the MIME Base64 decoder, which
        // tolerates line breaks, then unpacked and read as UTF-8. Otherwise "body" is used as it
        // stands.
        content = found.getInt("compressed") > 0
                ? new String(MyShop.unpack(Base64.getMimeDecoder().decode(found.get("packed"))), StandardCharsets.UTF_8)
                : found.get("body");
        return true;
    }
}
