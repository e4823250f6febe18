/*
 * Saves and loads single Serializable objects as private app files named by the caller. One static
 * lock keeps any read from overlapping a write within this process.
 */
package com.solnevel.android.ad.ads;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectStorage {

  private final static Object LOCK = new Object();

  /**
   * Writing replaces any existing file. An IOException is printed and swallowed, so no error
   * reaches the caller.
   */
  public static void saveObject(Context context, Serializable object, String fileName){
    synchronized(LOCK) {
      try (FileOutputStream fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
           ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream)) {
        objectOutputStream.writeObject(object);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Returns null when the file is missing or unreadable. It also returns null when the stored
   * object's class name differs from objClass, so a subclass instance gives null too.
   */
  public static <T extends Serializable> T loadObject(Context context, Class<T> objClass, String fileName) {
    synchronized(LOCK) {
      try (FileInputStream fileInputStream = context.openFileInput(fileName);
           ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream)) {
        Object object = objectInputStream.readObject();
        if (object.getClass().getName().equals(objClass.getName())) {
          return objClass.cast(object);
        }
      } catch (IOException | ClassNotFoundException e) {
        e.printStackTrace();
      }
      return null;
    }
  }
}
