package http;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** A form request body from already encoded names and values (see FormEncoder). */
public final class FormBody {
    public static final String CONTENT_TYPE = "application/x-www-form-urlencoded";

    public final List<String> encodedNames;
    public final List<String> encodedValues;

    public FormBody(List<String> encodedNames, List<String> encodedValues) {
        this.encodedNames = new ArrayList<>(encodedNames);
        this.encodedValues = new ArrayList<>(encodedValues);
    }

    /** The body bytes: name=value pairs joined with '&'. */
    public byte[] toBytes() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < this.encodedNames.size(); i++) {
            if (i > 0) {
                sb.append('&');
            }
            sb.append(this.encodedNames.get(i)).append('=').append(this.encodedValues.get(i));
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }
}
