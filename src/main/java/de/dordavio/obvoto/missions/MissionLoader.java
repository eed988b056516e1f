/*
 * Reads and writes mission content, missions and model containers as JSON through libGDX file
 * handles, either local or internal per the chosen mode. Every file holds a single object wrapped
 * in a JSON array, optionally gzipped under the name plus ".gz". Loads try the plain name first,
 * then the gzip name, and call postDeserialize on ISerialize results; saves call preSerialize
 * before writing. Public methods check that the folder is a directory and return null or false
 * otherwise.
 */
package de.dordavio.obvoto.missions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.StreamUtils;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import de.dordavio.obvoto.model.ModelContainer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class MissionLoader {

	private static final String TAG = MissionLoader.class.getSimpleName();

	public enum Mode {
		LOCAL, INTERNAL
	};

	/**
	 * Chooses Gdx.files.local or Gdx.files.internal in getFileHandle for every path used.
	 */
	private final Mode mode;
	private static final String CONTENT_FILE_NAME = "content.json";

	public MissionLoader(Mode mode) {
		this.mode = mode;
	}

	@SuppressWarnings("unused")
	private void createSamples() {
		Content c = new Content();
		c.initialize();
		saveToFile(c, "missions/content.json", false);

		Mission m = new Mission();
		m.initialize();
		saveToFile(m, "missions/mission.json", false);

		c = loadContent("missions/tutorial");

	}

	/**
	 * Returns null unless path is a directory holding a readable content file. After loading, the
	 * path is stamped on the content and on every entry.
	 */
	public Content loadContent(String path) {
		FileHandle fh = getFileHandle(path);
		Content ret = null;
		if (fh.isDirectory()) {
			ret = loadFromFile(Content.class, path + "/" + CONTENT_FILE_NAME);
		}
		if (ret != null) {
			ret.setPath(path);
			for (Entry e : ret.getEntries()) {
				e.setPath(path);
			}
		}
		return ret;
	}

	private FileHandle getFileHandle(String path) {
		FileHandle ret = null;
		switch (mode) {
		case LOCAL:
			ret = Gdx.files.local(path);
			break;
		case INTERNAL:
			ret = Gdx.files.internal(path);
			break;
		}
		return ret;
	}

	/**
	 * mission is a file name inside path; returns null when path is no directory or neither the
	 * name nor its .gz twin can be read.
	 */
	public Mission loadMission(String path, String mission) {
		FileHandle fh = getFileHandle(path);
		Mission ret = null;
		if (fh.isDirectory()) {
			ret = loadFromFile(Mission.class, path + "/" + mission);
		}
		return ret;
	}

	public ModelContainer loadModelContainer(String path, String model) {
		FileHandle fh = getFileHandle(path);
		ModelContainer ret = null;
		if (fh.isDirectory()) {
			ret = loadFromFile(ModelContainer.class, path + "/" + model);
		}
		return ret;
	}

	public boolean saveModelContainer(ModelContainer mc, String path,
			String model, boolean compress) {
		FileHandle fh = getFileHandle(path);
		// Missing folders are created first so a save to a new path can succeed.
		if (!fh.exists()) {
			fh.mkdirs();
		}
		boolean ret = false;
		if (fh.isDirectory()) {
			ret = saveToFile(mc, path + "/" + model, compress);
		}
		return ret;
	}

	/**
	 * Deletes the file with exactly this name; false when path is no directory or the delete
	 * fails.
	 */
	public boolean deleteModelContainer(String path, String model) {
		FileHandle fh = getFileHandle(path);
		boolean ret = false;
		if (fh.isDirectory()) {
			ret = deleteFile(path + "/" + model);
		}
		return ret;
	}

	private boolean deleteFile(String path) {
		FileHandle fd = getFileHandle(path);
		boolean ret = false;
		if (fd != null) {
			ret = fd.delete();
		}
		return ret;
	}

	private <T> T loadFromFile(Class<T> object, String path) {
		Gson gson = new Gson();
		FileHandle fh = getFileHandle(path);
		boolean zip = false;
		// Example: if "m/a.json" is missing, "m/a.json.gz" is tried and read through
		// GZIPInputStream with a 16000-byte buffer.
		if (!fh.exists() || fh.isDirectory()) {
			path += ".gz";
			fh = getFileHandle(path);
			if (!fh.exists() || fh.isDirectory()) {
				return null;
			}
			zip = true;
		}
		T ret = null;
		JsonReader reader = null;
		try {
			if (zip) {
				reader = new JsonReader(new InputStreamReader(
						new GZIPInputStream(fh.read(), 16000), "UTF-8"));

			} else {
				reader = new JsonReader(new InputStreamReader(fh.read(),
						"UTF-8"));
			}
			// The object sits inside a one-element JSON array, matching what saveToFile writes.
			reader.beginArray();
			ret = gson.fromJson(reader, object);
			reader.endArray();
			reader.close();
			if (ret instanceof ISerialize) {
				((ISerialize) ret).postDeserialize();
			}
		} catch (Exception ex) {
			// Any failure, including malformed JSON, yields null; the reader may still be null
			// here and is closed quietly.
			Gdx.app.error(TAG, "error loading object from file:");
			ex.printStackTrace();
			ret = null;
			StreamUtils.closeQuietly(reader);
		}
		return ret;
	}

	/**
	 * Deletes any existing file, calls preSerialize, then writes the object indented inside a JSON
	 * array, gzipped under path + ".gz" when zip is set. Returns false on IOException.
	 */
	private boolean saveToFile(Object object, String path, boolean zip) {
		if (zip) {
			// loadFromFile reads the plain name first, so a plain twin would hide the gzip file.
			getFileHandle(path).delete();
			path += ".gz";
		}
		Gson gson = new Gson();
		FileHandle fh = getFileHandle(path);
		if (fh.exists()) {
			fh.delete();
		}
		if (object instanceof ISerialize) {
			((ISerialize) object).preSerialize();
		}
		boolean ret = false;
		JsonWriter writer;
		try {
			if (zip) {
				writer = new JsonWriter(new OutputStreamWriter(
						new GZIPOutputStream(fh.write(false), 16000), "UTF-8"));
			} else {
				writer = new JsonWriter(fh.writer(false, "UTF-8"));
			}
			writer.setIndent(" ");
			writer.beginArray();
			// Serializing by the runtime class keeps subclass fields; the array wrapper is what
			// loadFromFile expects.
			gson.toJson(object, object.getClass(), writer);
			writer.endArray();
			writer.close();
			ret = true;
		} catch (IOException e) {
			Gdx.app.error(TAG, "error saving model to file:");
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Checks only the exact name, without trying the .gz variant.
	 */
	public boolean modelPathExists(String path, String container) {
		FileHandle fh = getFileHandle(path + "/" + container);
		return fh.exists();
	}

}
