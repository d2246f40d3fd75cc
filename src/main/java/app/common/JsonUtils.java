/*
 * Thin wrappers over Gson that convert between JSON text and objects or lists. Each call creates a
 * new Gson instance with default settings, so nothing is shared or configured between calls.
 */
package app.common;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class JsonUtils{

    /**
     * 使用Gson将json字符串转换成T类型的bean
     *
     * @param json
     * @param clz
     * @return
     */
    public static <T> T fromJson(String json, Class<T> clz) {
        return new Gson().fromJson(json, clz);
    }

    /**
     * 使用Gson将bean转换为json字符
     *
     * @param obj
     * @return
     */
    public static String toJson(Object obj) {
        return new Gson().toJson(obj);
    }

    public static <T> String toJsonList(List<T> list) {
        Gson gson = new Gson();
        // T is erased at runtime, so this TypeToken describes only a raw List of unknown element
        // type.
        return gson.toJson(list, new TypeToken<List<T>>(){}.getType());
    }

    public static <T> List<T> fromJsonList(String jsonList, Class<T> clz) {
        Gson gson = new Gson();
        // getParameterized builds List<clz> at runtime, so elements come back as clz instances
        // rather than generic maps.
        return gson.fromJson(jsonList, TypeToken.getParameterized(List.class, clz).getType());
    }
}
