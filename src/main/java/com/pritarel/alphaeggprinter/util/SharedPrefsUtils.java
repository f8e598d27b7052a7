/*
 * Wraps SharedPreferences in two ways. putPreference and getPreference store String, Integer,
 * Boolean, Float and Long values in the fixed file "ilabel_data", choosing the typed setter or
 * getter by the runtime type of the value or the default. putSerializable and getSerializable
 * store any object in a caller-named file as a Base64 string of its Java serialization. Writes use
 * commit, which writes synchronously on the calling thread.
 */
package com.pritarel.alphaeggprinter.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Objects;

public class SharedPrefsUtils {

    //使用SharedPreferences来存储数据
    private static final String SHARED_PREFS_NAME = "ilabel_data";

    //存储基本数据类型
    public static void putPreference(Context context, String key,
                                     Object object) {
        // A null value throws NullPointerException. A value of any other type writes nothing, but
        // commit still runs. Passing 3 autoboxes to Integer and stores an int, and 3L stores a
        // long, but 3.0 is a Double and stores nothing.
        Objects.requireNonNull(object);
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        }
        editor.commit();
    }

    //取出基本数据类型
    public static Object getPreference(Context context, String key,
                                       Object defaultObject) {
        // The default's type picks the getter, so it must match what was stored. Reading a key
        // saved as Long with the default 0 calls getInt, which throws ClassCastException. An
        // unsupported default type returns null.
        Objects.requireNonNull(defaultObject);
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFS_NAME,
                Context.MODE_PRIVATE);
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return null;
    }

    //存储任意对象
    public static void putSerializable(Context context, String file, String key,
                                       Object object) {
        // The object, and every object it refers to, must be Serializable. Otherwise writeObject
        // throws an IOException, which is printed, and nothing is stored.
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            String objectValue = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            editor.putString(key, objectValue);
            editor.commit();
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //取出对象
    public static Object getSerializable(Context context, String file, String key) {
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        // A missing key reads as the empty string, and then null is returned without any decoding.
        String wordBase64 = sp.getString(key, "");
        Object object = null;

        // 读取字节
        if (wordBase64 != null && !"".equals(wordBase64)) {
            byte[] base64 = Base64.decode(wordBase64.getBytes(), Base64.DEFAULT);

            // 封装到字节流
            ByteArrayInputStream bais = new ByteArrayInputStream(base64);
            ObjectInputStream in = null;
            // Deserialization needs the stored class to be present and compatible. A missing class
            // or broken data is printed and yields null, so callers must check for null before
            // casting.
            try {
                // 再次封装
                in = new ObjectInputStream(bais);
                // 读取对象
                object = in.readObject();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    bais.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return object;
    }
}
