/*
 * Gson deserializer that rebuilds an Android Uri by parsing the JSON element's string value, the
 * reverse of what UriSerializer writes.
 */
package cc.dorrario.net.adapter;

import android.net.Uri;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class UriDeserializer implements JsonDeserializer<Uri> {
    @Override
    public Uri deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        return Uri.parse(json.getAsString());
    }
}
