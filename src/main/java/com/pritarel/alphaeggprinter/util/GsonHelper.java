/*
 * Holds one shared Gson, built once, whose only customization is how Date fields are read from
 * JSON; callers reach it through getInstance().getGson().
 */
package com.pritarel.alphaeggprinter.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class GsonHelper {
    private final Gson gson;
    private static GsonHelper instance;

    public static GsonHelper getInstance() {
        if (instance == null)
            synchronized (GsonHelper.class) {
                if (instance == null)
                    instance = new GsonHelper();
            }
        return instance;
    }

    private GsonHelper() {
        GsonBuilder gsonBuilder = new GsonBuilder();

        // Tries the default-locale date-time format first; a string it cannot parse goes to the
        // deprecated Date(String) constructor, which throws IllegalArgumentException if that also
        // fails. Writing Dates to JSON keeps Gson's default behavior.
        gsonBuilder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                Date date = null;
                try {
                    date = DateFormat.getDateTimeInstance().parse(json.getAsJsonPrimitive().getAsString());
                } catch (ParseException e) {
                    date = new Date(json.getAsJsonPrimitive().getAsString());
                }
                return date;
            }
        });

        gson = gsonBuilder.create();
    }

    public Gson getGson() {
        return gson;
    }


}
