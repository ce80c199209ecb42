// Stand-in for the Bukkit API: a YAML configuration addressed by paths joined with '.'.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public abstract class FileConfiguration {

	private Map<Object, Object> root = new LinkedHashMap<Object, Object>();

	public void load(File file) throws IOException {
		try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			Map<Object, Object> loaded = new Yaml().load(reader);
			this.root = loaded == null ? new LinkedHashMap<Object, Object>() : loaded;
		}
	}

	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			new Yaml(options).dump(this.root, writer);
		}
	}

	public boolean contains(String path) {
		return this.get(path) != null;
	}

	public List<?> getList(String path) {
		Object value = this.get(path);
		return value instanceof List ? (List<?>) value : null;
	}

	/**
	 * Every path in file order; with deep, the nested ones too.
	 */
	public Set<String> getKeys(boolean deep) {
		Set<String> keys = new LinkedHashSet<String>();
		this.addKeys(keys, "", this.root, deep);
		return keys;
	}

	/**
	 * A null value is stored under the key here, so getKeys still lists it, unlike Bukkit, where
	 * setting null removes the entry.
	 */
	public void set(String path, Object value) {
		Map<Object, Object> section = this.root;
		String[] parts = path.split("\\.");
		for (int i = 0; i < parts.length - 1; i++) {
			if (!(section.get(parts[i]) instanceof Map)) {
				section.put(parts[i], new LinkedHashMap<Object, Object>());
			}
			section = (Map<Object, Object>) section.get(parts[i]);
		}
		section.put(parts[parts.length - 1], value);
	}

	private Object get(String path) {
		Object value = this.root;
		for (String part : path.split("\\.")) {
			value = value instanceof Map ? this.child((Map<?, ?>) value, part) : null;
		}
		return value;
	}

	/**
	 * A key written as a number in the file is found by its text too.
	 */
	private Object child(Map<?, ?> section, String key) {
		for (Map.Entry<?, ?> entry : section.entrySet()) {
			if (String.valueOf(entry.getKey()).equals(key)) {
				return entry.getValue();
			}
		}
		return null;
	}

	private void addKeys(Set<String> keys, String prefix, Map<?, ?> section, boolean deep) {
		for (Map.Entry<?, ?> entry : section.entrySet()) {
			String key = prefix + entry.getKey();
			keys.add(key);
			if (deep && entry.getValue() instanceof Map) {
				this.addKeys(keys, key + ".", (Map<?, ?>) entry.getValue(), true);
			}
		}
	}
}
