/*
 * Stand-in for the afinal library's FinalDb (afinal is served by no registry here): a small
 * object store over Android's SQLite with the calls this app makes. A class maps to the table
 * named by @Table (else its simple name); each instance field to the column named by @Id or
 * @Property (else the field's name). An Integer id left null is assigned by SQLite on save.
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FinalDb {
	private final SQLiteDatabase db;
	private final boolean debug;
	private final Set<Class<?>> created = new HashSet<Class<?>>();

	private FinalDb(Context context, String dbName, boolean debug) {
		this.db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		this.debug = debug;
	}

	/**
	 * Each call opens a new FinalDb with its own connection and its own record of checked tables,
	 * whereas afinal hands back one shared instance per database name.
	 */
	public static FinalDb create(Context context, String dbName, boolean isDebug) {
		return new FinalDb(context, dbName, isDebug);
	}

	public synchronized void save(Object entity) {
		Class<?> clazz = entity.getClass();
		checkTable(clazz);
		ContentValues values = new ContentValues();
		Field idField = idField(clazz);
		for (Field field : fields(clazz)) {
			Object value = get(field, entity);
			if (field.equals(idField) && value == null) {
				continue;
			}
			put(values, column(field), value);
		}
		long rowId = db.insertOrThrow(table(clazz), null, values);
		// Only an Integer id left null is written back here, from the new row id; afinal's save
		// leaves the entity's id unset, and only its saveBindId fills it in.
		if (get(idField, entity) == null && idField.getType() == Integer.class) {
			set(idField, entity, (int) rowId);
		}
		log("save " + table(clazz) + " " + values);
	}

	public synchronized void update(Object entity) {
		Class<?> clazz = entity.getClass();
		checkTable(clazz);
		ContentValues values = new ContentValues();
		Field idField = idField(clazz);
		for (Field field : fields(clazz)) {
			if (!field.equals(idField)) {
				put(values, column(field), get(field, entity));
			}
		}
		db.update(table(clazz), values, column(idField) + "=?",
				new String[] { String.valueOf(get(idField, entity)) });
		log("update " + table(clazz) + " " + values);
	}

	public synchronized void delete(Object entity) {
		Class<?> clazz = entity.getClass();
		checkTable(clazz);
		Field idField = idField(clazz);
		db.delete(table(clazz), column(idField) + "=?",
				new String[] { String.valueOf(get(idField, entity)) });
		log("delete " + table(clazz));
	}

	public synchronized <T> T findById(Object id, Class<T> clazz) {
		checkTable(clazz);
		List<T> list = query(clazz, "SELECT * FROM " + table(clazz) + " WHERE "
				+ column(idField(clazz)) + "=?", new String[] { String.valueOf(id) });
		return list.isEmpty() ? null : list.get(0);
	}

	public synchronized <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		checkTable(clazz);
		return query(clazz, "SELECT * FROM " + table(clazz) + " WHERE " + strWhere, null);
	}

	private <T> List<T> query(Class<T> clazz, String sql, String[] args) {
		log(sql);
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				T entity = clazz.newInstance();
				for (Field field : fields(clazz)) {
					int index = cursor.getColumnIndex(column(field));
					if (index < 0 || cursor.isNull(index)) {
						continue;
					}
					Class<?> type = field.getType();
					if (type == Integer.class || type == int.class) {
						set(field, entity, cursor.getInt(index));
					} else if (type == Long.class || type == long.class) {
						set(field, entity, cursor.getLong(index));
					} else if (type == Double.class || type == double.class) {
						set(field, entity, cursor.getDouble(index));
					} else {
						set(field, entity, cursor.getString(index));
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	private void checkTable(Class<?> clazz) {
		if (created.contains(clazz)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(clazz)).append(" (");
		Field idField = idField(clazz);
		boolean first = true;
		for (Field field : fields(clazz)) {
			sql.append(first ? "" : ", ").append(column(field));
			Class<?> type = field.getType();
			if (field.equals(idField)) {
				sql.append(type == Integer.class || type == int.class ? " INTEGER PRIMARY KEY AUTOINCREMENT"
						: " TEXT PRIMARY KEY");
			} else if (type == Integer.class || type == int.class || type == Long.class || type == long.class) {
				sql.append(" INTEGER");
			} else if (type == Double.class || type == double.class) {
				sql.append(" REAL");
			} else {
				sql.append(" TEXT");
			}
			first = false;
		}
		db.execSQL(sql.append(")").toString());
		created.add(clazz);
	}

	private static String table(Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		return table != null && table.name().length() > 0 ? table.name() : clazz.getSimpleName();
	}

	private static List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Field field : clazz.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
				field.setAccessible(true);
				list.add(field);
			}
		}
		return list;
	}

	private static Field idField(Class<?> clazz) {
		for (Field field : fields(clazz)) {
			// Without @Id, only a field named id is taken as the key; afinal also accepts a field
			// named _id.
			if (field.getAnnotation(Id.class) != null || field.getName().equals("id")) {
				return field;
			}
		}
		throw new IllegalStateException(clazz.getName() + " has no @Id field");
	}

	private static String column(Field field) {
		Id id = field.getAnnotation(Id.class);
		if (id != null && id.column().length() > 0) {
			return id.column();
		}
		Property property = field.getAnnotation(Property.class);
		return property != null && property.column().length() > 0 ? property.column() : field.getName();
	}

	private static void put(ContentValues values, String column, Object value) {
		if (value == null) {
			values.putNull(column);
		} else if (value instanceof Integer) {
			values.put(column, (Integer) value);
		} else if (value instanceof Long) {
			values.put(column, (Long) value);
		} else if (value instanceof Double) {
			values.put(column, (Double) value);
		} else {
			values.put(column, value.toString());
		}
	}

	private static Object get(Field field, Object entity) {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void set(Field field, Object entity, Object value) {
		try {
			field.set(entity, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private void log(String text) {
		if (debug) {
			Log.d("FinalDb", text);
		}
	}
}
