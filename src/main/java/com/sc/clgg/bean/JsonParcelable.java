/*
 * Gives beans a Parcelable form by writing the whole object as one Gson JSON string and reading it
 * back into the subclass named in its CREATOR.
 */
package com.sc.clgg.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * Parcelable base for beans passed between screens as intent extras: the bean travels as its own
 * Gson JSON, the same form the server sends it in.
 */
public abstract class JsonParcelable implements Parcelable {
    /**
     * One static Gson instance is shared by every subclass for both writing and reading.
     */
    private static final Gson GSON = new Gson();

    @Override
    public int describeContents() {
        // 0 because the parcel holds only a string and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Serialises the runtime subclass with all its nested objects, so every field Gson can
        // serialise travels and transient fields are dropped.
        dest.writeString(GSON.toJson(this));
    }

    /** The CREATOR each subclass declares: it reads the JSON back into a new bean. */
    protected static <T> Creator<T> creator(final Class<T> type) {
        return new Creator<T>() {
            @Override
            public T createFromParcel(Parcel source) {
                // Reads the single string written above; the rebuilt bean is a new object, not the
                // one written.
                return GSON.fromJson(source.readString(), type);
            }

            @Override
            @SuppressWarnings("unchecked")
            public T[] newArray(int size) {
                // Builds an array of the concrete class so the unchecked cast to T[] holds.
                return (T[]) java.lang.reflect.Array.newInstance(type, size);
            }
        };
    }
}
