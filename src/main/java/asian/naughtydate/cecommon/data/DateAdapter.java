/*
 * Converts Date values to and from JSON strings for Gson, using format and parse on the single
 * format object kept in DateUtils. The adapter holds no state of its own and takes effect only
 * once it is registered for Date with a Gson builder.
 */
package asian.naughtydate.cecommon.data;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Date;

import asian.naughtydate.cecommon.utils.DateUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

/**
 * Dates travel as "yyyy-MM-dd HH:mm:ss" (DateUtils.dateTimeFormat, local time). The shared format
 * is not thread-safe, so it is used under its own lock.
 */
public class DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        // Because the lock is the format object itself, any other code that locks on it is
        // serialised with these calls.
        synchronized (DateUtils.dateTimeFormat) {
            return new JsonPrimitive(DateUtils.dateTimeFormat.format(src));
        }
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        synchronized (DateUtils.dateTimeFormat) {
            try {
                return DateUtils.dateTimeFormat.parse(json.getAsString());
            } catch (ParseException e) {
                // Wraps the parse error in Gson's own exception type and keeps it as the cause.
                throw new JsonParseException(e);
            }
        }
    }
}
