package com.wellevik.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.Date;

/**
 * Helper class for creating Gson objects, serializing classes to
 * JSON and parsing JSON into objects.
 */
public class JsonParser {

    private static final Tag TAG = Tag.NETWORK;

    /** Provides managed mapping between Java Boolean and JSON Number (0/1). */
    private static JsonBooleanDeserializer sBooleanDeserializer = new JsonBooleanDeserializer();

    /** Provides managed mapping between Java String and JSON String. */
    private static JsonStringDeserializer sStringDeserializer = new JsonStringDeserializer();

    /** Provides managed mapping between Java Date and JSON String. */
    private static JsonDateSerializer sDateSerializer = new JsonDateSerializer();

    /** Provides managed mapping between Java Date and JSON String. */
    private static JsonDateDeserializer sDateDeserializer = new JsonDateDeserializer();

    /**
     * Static helpers only; the class is never instantiated.
     */
    private JsonParser() {}

    /**
     * Parses a UTF-8 JSON stream into typeOfT. It never throws for a null stream: the
     * NullPointerException below is thrown inside the same try, so it is caught, logged and turned
     * into a null result.
     */
    public static <T> T parse(InputStream inputStream, Type typeOfT) {

        /** Object for parsing JSON InputStream. */
        InputStreamReader inputStreamReader;

        try {
            if (inputStream == null) {
                throw new NullPointerException(
                        "Argument [inputStream] cannot be NULL.");
            }
            // The charset is fixed to UTF-8 so decoding does not depend on the platform default
            // charset.
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (Exception ex) {
            Logger.log(TAG, ex);
            return null;
        }

        // Neither this method nor the reader overload closes the stream; that stays with the
        // caller.
        return parse(inputStreamReader, typeOfT);
    }


    /**
     * Returns a new instance of Gson deserializer.
     *
     * @return an instance of <code>com.google.gson.Gson</code>
     *         deserializer.
     */
    public static Gson getGson() {
        return getGson(false);
    }

    /**
     * Returns a new instance of Gson deserializer.
     *
     * @param isPrettyPrint enable this option for Prettifying the JSON Object,
     *        making it more human-readable.
     *
     * @return an instance of <code>com.google.gson.Gson</code>
     *         deserializer.
     */
    public static Gson getGson(boolean isPrettyPrint) {

        /** New JSON deserialization object. */
        GsonBuilder gsonBuilder = new GsonBuilder()
                .disableHtmlEscaping()
                .registerTypeAdapter(Boolean.class, sBooleanDeserializer)
                .registerTypeAdapter(Date.class, sDateSerializer)
                .registerTypeAdapter(Date.class, sDateDeserializer)
                .registerTypeAdapter(String.class, sStringDeserializer)
                ;

        if (isPrettyPrint) {
            gsonBuilder.setPrettyPrinting();
        }

        // A new Gson is built on every call. The shared adapter instances keep no fields, so one
        // set serves every Gson created here. HTML escaping is off, so characters such as < and =
        // are written as they are.
        return gsonBuilder.create();
    }

    /**
     * Returns null when the reader is null, when the document is empty or holds JSON null, or when
     * Gson reports a syntax or IO error. Any other runtime exception reaches the caller. typeOfT
     * is not checked here, unlike in the String overload.
     */
    public static <T> T parse(InputStreamReader inputStreamReader, Type typeOfT) {

        // == Pre-processing == //
        if (inputStreamReader == null) {
            Logger.e(TAG, "parse() called with a NULL InputStreamReader.");
            return null;
        }

        // == Actual processing == //

        /** Object to be returned. */
        T output = null;

        try {
            JsonReader jsonReader = new JsonReader(inputStreamReader);
            output = getGson().fromJson(jsonReader, typeOfT);
        } catch (JsonSyntaxException jsonSyntaxException) {
            Logger.log(TAG,
                    "InputStreamReader has invalid Json syntax.", jsonSyntaxException);
        } catch (JsonIOException jsonIoException) {
            Logger.log(TAG,
                    "Failed parsing Json InputStreamReader.", jsonIoException);
        }

        return output;
    }

    /**
     * Parses a JSON String into an object.
     *
     * @param inputString JSON String to be parsed into an object.
     *
     * @return an object representation of the JSON String, or
     *         <code>null</code> if <code>inputString</code> cannot
     *         be parsed.
     */
    public static <T> T parse(String inputString, Type typeOfT) {

        // == Pre-processing == //
        if (inputString == null) {
            Logger.e(TAG, "Argument [inputString] cannot be NULL.");
            return null;
        }
        // A null type is rejected with a log entry here instead of being handed to Gson.
        if (typeOfT == null) {
            Logger.e(TAG, "Argument [typeOfT] cannot be NULL.");
            return null;
        }

        // == Actual processing == //

        /** Object to be returned. */
        T output = null;

        try {
            // An empty string parses to null rather than throwing.
            output = getGson().fromJson(inputString, typeOfT);
        } catch (JsonSyntaxException jsonSyntaxException) {
            Logger.log(TAG, "String has invalid Json syntax.", jsonSyntaxException);
        } catch (JsonIOException jsonIoException) {
            Logger.log(TAG, "Failed parsing Json String.", jsonIoException);
        }

        return output;
    }

    /**
     * Similar to Gson toJson method. Provided here for supporting
     * object serialization through the same class.
     *
     * @param jsonObject object to be serialized into JSON String.
     *
     * @return JSON String representation of the given object, or
     *         <code>null</code> if failed parsing the source object.
     */
    public static String toJson(Object jsonObject) {
        return toJson(jsonObject, false);
    }

    /**
     * Returns "" for null or empty input and for text that fails to parse, never null.
     */
    public static String toPrettyJson(String stringJson) {

        if (TextUtils.isEmpty(stringJson)) {
            return "";
        }

        com.google.gson.JsonParser jsonParser =
                new com.google.gson.JsonParser();

        /** Unformatted JSON string into JSON object format. */
        JsonObject jsonObject;

        try {
            JsonElement jsonElement = jsonParser.parse(stringJson);
            // Only a top-level object is accepted. A valid array or primitive makes
            // getAsJsonObject throw IllegalStateException, which also returns "".
            jsonObject = jsonElement.getAsJsonObject();
        } catch (JsonParseException | IllegalStateException ex) {
            Logger.log(TAG, "Could not parse [" + stringJson + "] as JSON Object.", ex);
            return "";
        }

        // Serializing again replaces the input's own spacing. String values keep their spaces
        // because the trimming adapter only applies when reading.
        return toJson(jsonObject, true);
    }

    /**
     * Similar to Gson toJson method. Provided here for supporting
     * object serialization through the same class.
     *
     * @param jsonObject object to be serialized into JSON String.
     *
     * @param enablePrettyPrint for "Beautifying" the JSON String.
     *
     * @return JSON String representation of the given object, or
     *         <code>null</code> if <code>jsonObject</code> cannot
     *         be serialized.
     */
    public static String toJson(Object jsonObject, boolean enablePrettyPrint) {

        // A null object throws here, while the parse methods return null instead. Gson itself
        // would have written the text "null".
        if (jsonObject == null) {
            throw new NullPointerException("Argument [jsonObject] cannot be NULL.");
        }

        /** Stores Object's JSON representation. */
        String outputJson = null;

        try {
            Gson gson = getGson(enablePrettyPrint);
            // outputJson stays null only when Gson reports an IO error.
            outputJson = gson.toJson(jsonObject);
        } catch (JsonIOException jsonIoException) {
            Logger.log(TAG, "Failed to stringify JSON Object.", jsonIoException);
        }

        return outputJson;
    }

    /**
     * JSON deserializer that maps JSON document containing a number
     * into a Java boolean object, according to the following:
     *
     * 0 => false
     * 1 => true
     * true or false => itself
     * Else => false
     */
    public static class JsonBooleanDeserializer
            implements JsonDeserializer<Boolean> {

        @Override
        public Boolean deserialize(
                JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {

            Boolean boolResult;

            if (json == null) {
                boolResult = null;
            } else if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isBoolean()) {
                // A JSON true or false, as toJson writes a Boolean, is read as it is.
                boolResult = json.getAsBoolean();
            } else {
                // getAsInt truncates, so 1.7 counts as true, while 0, 2 and -1 count as false. A
                // JSON string such as "1" is parsed as an int too.
                int intInput = json.getAsInt();
                boolResult = (intInput == 1);
            }

            return boolResult;
        }
    }

    /**
     * Augments String elements to trim leading and trailing
     * spaces from JSON documents.
     */
    public static class JsonStringDeserializer
            implements  JsonDeserializer<String> {

        @Override
        public String deserialize(
                JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {

            String result;

            if (json == null) {
                result = null;
            } else {
                // Numbers and booleans come back as their text, so 42 becomes "42". trim() strips
                // leading and trailing characters up to U+0020, so "  ab \n" becomes "ab".
                result = json.getAsString();

                if (result != null) {
                    result = result.trim();
                }
            }

            return result;
        }
    }

    /**
     * Serializes Date objects as strings formatted by DateTimeUtils.
     */
    public static class JsonDateSerializer implements JsonSerializer<Date> {

        @Override
        public JsonElement serialize(
                Date src, Type typeOfSrc, JsonSerializationContext context) {

            JsonPrimitive outputDate;

            if (src == null) {
                outputDate = null;
            } else {
                String dateAsString =
                        DateTimeUtils.format(src);

                // Dates written here read back only if DateTimeUtils.parse accepts what
                // DateTimeUtils.format produces.
                outputDate = new JsonPrimitive(dateAsString);
            }

            return outputDate;
        }
    }

    /**
     * Reads Date values from JSON strings through DateTimeUtils.parse.
     */
    public static class JsonDateDeserializer implements JsonDeserializer<Date> {

        @Override
        public Date deserialize(
                JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {

            Date outputDate;

            if (json == null) {
                outputDate = null;
            } else {
                String dateAsString = json.getAsString();

                // Whatever DateTimeUtils.parse returns for text it cannot read is passed back
                // unchanged.
                outputDate = DateTimeUtils.parse(dateAsString);
            }

            return outputDate;
        }
    }
}
