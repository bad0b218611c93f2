/*
 * Maps objects to database rows by reflection: every public non-static field, inherited ones
 * included, is a column named after the field. convertToContentValues writes fields into
 * ContentValues, and parseFromCursor reads a Cursor row back into them. getValuesFromClass gathers
 * int constants.
 */
package com.nd.android.u.chat.chatUtils;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 按公有字段做转换：字段名即列名
 */
public class ReflectUtil {

	/**
	 * 类中所有 public static final int 常量的值
	 */
	public static int[] getValuesFromClass(Class<?> clz) {
		List<Integer> values = new ArrayList<Integer>();
		// getFields returns public fields, inherited ones too, in no fixed order, so the order of
		// the array cannot be relied on.
		for (Field field : clz.getFields()) {
			int mod = field.getModifiers();
			// Only primitive int constants count; Integer or long constants are skipped.
			if (Modifier.isStatic(mod) && Modifier.isFinal(mod) && field.getType() == int.class) {
				try {
					values.add(field.getInt(null));
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		int[] result = new int[values.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = values.get(i);
		}
		return result;
	}

	public static ContentValues convertToContentValues(Object obj) {
		ContentValues values = new ContentValues();
		for (Field field : getColumnFields(obj)) {
			try {
				Object value = field.get(obj);
				String name = field.getName();
				Class<?> type = field.getType();
				// Null can only come from a reference-type field; primitives arrive boxed, which
				// makes the casts below hold.
				if (value == null) {
					values.putNull(name);
				} else if (type == long.class || type == Long.class) {
					values.put(name, (Long) value);
				} else if (type == int.class || type == Integer.class) {
					values.put(name, (Integer) value);
				} else if (type == boolean.class || type == Boolean.class) {
					values.put(name, (Boolean) value);
				} else if (type == double.class || type == Double.class) {
					values.put(name, (Double) value);
				} else {
					// Any other type is stored as text from toString: a float field holding 1.5
					// becomes the string 1.5.
					values.put(name, value.toString());
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return values;
	}

	public static void parseFromCursor(Object obj, Cursor cursor) {
		for (Field field : getColumnFields(obj)) {
			int index = cursor.getColumnIndex(field.getName());
			// A field without a matching column keeps its current value.
			if (index < 0) {
				continue;
			}
			Class<?> type = field.getType();
			try {
				// Fields of types other than these five are left untouched.
				if (type == long.class || type == Long.class) {
					field.set(obj, cursor.getLong(index));
				} else if (type == int.class || type == Integer.class) {
					field.set(obj, cursor.getInt(index));
				} else if (type == boolean.class || type == Boolean.class) {
					// Booleans are read back as integers, and any non-zero value gives true.
					field.set(obj, cursor.getInt(index) != 0);
				} else if (type == double.class || type == Double.class) {
					field.set(obj, cursor.getDouble(index));
				} else if (type == String.class) {
					field.set(obj, cursor.getString(index));
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	private static List<Field> getColumnFields(Object obj) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : obj.getClass().getFields()) {
			// Static fields are skipped, so constants never become columns.
			if (!Modifier.isStatic(field.getModifiers())) {
				fields.add(field);
			}
		}
		return fields;
	}
}
