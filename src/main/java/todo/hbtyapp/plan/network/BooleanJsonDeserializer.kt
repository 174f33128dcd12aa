/*
 * Maps a JSON primitive to Boolean: booleans as they are, numbers by whether they are non-zero,
 * and strings as true only for "1" or "true" in any case.
 */
package todo.hbtyapp.plan.network

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/** Reads a boolean the server may send as true/false, 0/1 or "0"/"1". */
class BooleanJsonDeserializer : JsonDeserializer<Boolean> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Boolean {
        val value = json.asJsonPrimitive
        return when {
            value.isBoolean -> value.asBoolean
            // asInt truncates, so 0.5 reads as false.
            value.isNumber -> value.asInt != 0
            else -> value.asString.let { it == "1" || it.equals("true", true) }
        }
    }
}
