/*
 * Converts between JSON strings and objects through one shared, lazily built Jackson mapper,
 * returning null instead of throwing when conversion fails.
 */
package com.solnevel.android.inbox.util;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;

import java.io.IOException;

public class JsonUtils {

    public static <T> T fromJson(String json, Class<T> clazz) {
        T data = null;

        try {
            // Returns null both for a parse failure and for input whose JSON is the literal null.
            data = getMapper().readValue(json, clazz);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return data;
    }

    public static String toJson(Object object) {
        String json = null;

        try {
            json = getMapper().writeValueAsString(object);

        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Read and assigned only inside the synchronized getMapper.
     */
    private static ObjectMapper mapper = null;

    /**
     * Built lazily under the class lock, so concurrent first calls share one fully
     * configured mapper.
     */
    public static synchronized ObjectMapper getMapper() {
        if(mapper == null) {
            // jackson
            mapper = new ObjectMapper();
            // Java field userName maps to the JSON key "user_name" in both directions.
            mapper.setPropertyNamingStrategy(PropertyNamingStrategy.SNAKE_CASE);
            // Unknown JSON keys are skipped instead of failing the whole read.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // Null fields are left out of written JSON.
            mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
            // Fields of any visibility are used and getters, setters and creators are ignored, so
            // the JSON mirrors the declared fields directly.
            mapper.setVisibility(mapper.getSerializationConfig().getDefaultVisibilityChecker().withFieldVisibility(JsonAutoDetect.Visibility.ANY)
                    .withGetterVisibility(JsonAutoDetect.Visibility.NONE).withSetterVisibility(JsonAutoDetect.Visibility.NONE)
                    .withIsGetterVisibility(JsonAutoDetect.Visibility.NONE).withCreatorVisibility(JsonAutoDetect.Visibility.NONE));
            mapper.configure(JsonParser.Feature.AUTO_CLOSE_SOURCE,true);
        }

        return mapper;
    }
}
