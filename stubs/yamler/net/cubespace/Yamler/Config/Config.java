/*
 * Replaces the Yamler library (net.cubespace.Yamler), which no registry serves:
 * a YAML file whose keys are the fields of the subclass, read and written with SnakeYAML.
 */
package net.cubespace.Yamler.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class Config {

	protected File CONFIG_FILE;

	// Creates the file with the fields' current values, or reads it back into the fields.
	public void init() throws InvalidConfigurationException {
		if (!CONFIG_FILE.exists()) {
			CONFIG_FILE.getAbsoluteFile().getParentFile().mkdirs();
			save();
			return;
		}
		try (Reader reader = new InputStreamReader(new FileInputStream(CONFIG_FILE), StandardCharsets.UTF_8)) {
			Object data = new Yaml().load(reader);
			if (data != null) {
				read((Map<?, ?>) data);
			}
		} catch (Exception e) {
			throw new InvalidConfigurationException(e);
		}
	}

	public void save() throws InvalidConfigurationException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(CONFIG_FILE), StandardCharsets.UTF_8)) {
			new Yaml(options).dump(write(), writer);
		} catch (Exception e) {
			throw new InvalidConfigurationException(e);
		}
	}

	// The stored fields: those of the subclasses, static and transient ones left out.
	private List<Field> fields() {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = getClass(); c != Config.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !f.isSynthetic()) {
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}

	private Map<String, Object> write() throws IllegalAccessException {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Field f : fields()) {
			map.put(f.getName(), toYaml(f.get(this)));
		}
		return map;
	}

	private void read(Map<?, ?> map) throws ReflectiveOperationException {
		for (Field f : fields()) {
			if (map.containsKey(f.getName())) {
				f.set(this, fromYaml(map.get(f.getName()), f.getGenericType()));
			}
		}
	}

	private static Object toYaml(Object value) throws IllegalAccessException {
		if (value instanceof Config) {
			return ((Config) value).write();
		}
		if (value instanceof List) {
			List<Object> list = new ArrayList<Object>();
			for (Object o : (List<?>) value) {
				list.add(toYaml(o));
			}
			return list;
		}
		if (value instanceof Map) {
			Map<Object, Object> map = new LinkedHashMap<Object, Object>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				map.put(e.getKey(), toYaml(e.getValue()));
			}
			return map;
		}
		return value;
	}

	// Builds the declared type back from what SnakeYAML read: Configs from maps, inside lists and maps too.
	private static Object fromYaml(Object value, Type type) throws ReflectiveOperationException {
		Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : new Type[0];
		Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
		if (value == null) {
			return null;
		}
		if (Config.class.isAssignableFrom(raw)) {
			Config config = (Config) raw.getDeclaredConstructor().newInstance();
			config.read((Map<?, ?>) value);
			return config;
		}
		if (List.class.isAssignableFrom(raw)) {
			ArrayList<Object> list = new ArrayList<Object>();
			for (Object o : (List<?>) value) {
				list.add(fromYaml(o, args[0]));
			}
			return list;
		}
		if (Map.class.isAssignableFrom(raw)) {
			HashMap<Object, Object> map = new HashMap<Object, Object>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				map.put(e.getKey(), fromYaml(e.getValue(), args[1]));
			}
			return map;
		}
		return value;
	}
}
