package com.garnelor.kross.core.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelUtils {

	/**
	 * Simple serialization based deep cloning implementation.
	 * @param src to be cloned object
	 * @return a clone of "src"
	 */
	@SuppressWarnings({ "unchecked", "resource" })
	public static Serializable deepCopy(Serializable src) {
		ObjectInputStream 	in;
		ObjectOutputStream 	out;
		// The whole object graph is written to memory and read back, so every object reachable
		// from src must be Serializable.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			out = new ObjectOutputStream(bos);
			out.writeObject(src);
			// Closing flushes the object stream, so the byte array is complete before it is read
			// back.
			out.close();
			// Now deserialize the Object
			in = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
			// Return the new Object:
			return((Serializable) in.readObject());
		} catch (Exception e) {
			Logger logger = LoggerFactory.getLogger(ModelUtils.class);
			logger.error("could not clone object: " + src, e);
			// Any failure, including a non-serializable member, is logged and rethrown unchecked,
			// so callers never receive a partial copy.
			throw new RuntimeException("could not clone object " + src, e);
		}
	}

}
