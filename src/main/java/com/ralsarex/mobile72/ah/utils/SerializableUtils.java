/*
 * Converts Serializable objects to and from byte arrays with Java object streams. Both methods
 * print stream and class-lookup errors, swallow them and return null instead, so callers check the
 * result for null rather than catching exceptions.
 */
package com.ralsarex.mobile72.ah.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;

public class SerializableUtils {

	public static <T extends Serializable> byte[] toByteArray(T obj) {
		byte[] bytes = null;
		ByteArrayOutputStream bos = null;
		ObjectOutput out = null;
		try {
			bos = new ByteArrayOutputStream();
			out = new ObjectOutputStream(bos);
			out.writeObject(obj);
			bytes = bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing out also closes bos; closing a ByteArrayOutputStream has no effect, so the
			// second close does no harm.
			if (out != null) {
				try {
					out.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return bytes;
	}

	public static <T extends Serializable> T fromBytes(byte[] data) {
		T t = null;
		ByteArrayInputStream bis;
		try {
			// A null data array throws here from the ByteArrayInputStream constructor; that
			// exception is not among those caught below.
			bis = new ByteArrayInputStream(data);
			ObjectInput in = new ObjectInputStream(bis);
			// The cast is unchecked: through erasure, an object of the wrong type surfaces as a
			// ClassCastException where the caller uses the result, not here.
			t = (T) in.readObject();
			return t;

		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// Reached only after a caught exception, so t is still null.
		return t;
	}
}
