/*
 * Saves one Serializable object to a private app file with Java object streams and reads it back,
 * opening files through the SolnevelApplication instance. A single static lock covers both
 * methods, so a read never overlaps a write made through this class. Reads return null for a
 * missing or unreadable file, or when the stored class name differs from the requested type.
 */
package com.solnevel.living.base.utils;

import android.content.Context;

import com.solnevel.living.base.SolnevelApplication;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class FileObjectStore {
    private static final Object lock = new Object();
    public static void saveToFile(Serializable object, String fileName) {
        synchronized (lock) {
            try {

                FileOutputStream fos = SolnevelApplication
                    .getInstance().openFileOutput(fileName, Context.MODE_PRIVATE);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                // MODE_PRIVATE opens the file without append, so each save replaces the previous
                // content.
                oos.writeObject(object);
                oos.close();
                fos.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static <T extends Serializable> T readFromFile(Class<T> type, String fileName) {
        synchronized (lock) {
            try (FileInputStream fis = SolnevelApplication.getInstance().openFileInput(fileName);
                 ObjectInputStream ois = new ObjectInputStream(fis)) {

                Object obj = ois.readObject();

                if (!obj.getClass().getName().equals(type.getName())) {
                    return null;
                } else {
                    return type.cast(obj);
                }

            } catch (IOException | ClassNotFoundException e) {
                return null;
            }
        }
    }
}
