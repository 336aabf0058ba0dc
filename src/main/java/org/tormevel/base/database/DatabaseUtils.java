package org.tormevel.base.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A small SQLite store for beans. A bean class maps to one table named after the class (dots
 * become underscores), with one column per instance field of the class and its superclasses
 * (String, boolean and the number types; other fields are not stored). The field "id" of
 * BaseBean is the primary key; save gives a bean without one a random UUID. Values always go to
 * SQLite as bound arguments; only the where clauses that callers pass in are used as given.
 */
public class DatabaseUtils {
    private static final String TAG = "DatabaseUtils";
    private static final String DB_NAME = "tormevel.db";
    private static final String ID = "id";

    /**
     * When true, every SQL statement is logged.
     */
    public static boolean debug = false;

    private static DatabaseUtils sInstance;

    private final SQLiteDatabase db;
    private final Set<String> knownTables = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private boolean autoCreateTable;

    private DatabaseUtils(Context context) {
        db = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase database) {
                // Tables are created per bean class, when first needed.
            }

            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    /**
     * The one store of the process, opened on first use.
     */
    public static synchronized DatabaseUtils create(Context context) {
        if (sInstance == null) {
            sInstance = new DatabaseUtils(context);
        }
        return sInstance;
    }

    /**
     * When true, any operation on a bean class first creates its table if it is missing.
     */
    public void setAutoCreateTable(boolean autoCreateTable) {
        this.autoCreateTable = autoCreateTable;
    }

    public synchronized void createTable(Class<?> clazz) {
        String table = tableName(clazz);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                .append(" (").append(ID).append(" TEXT PRIMARY KEY");
        for (Field field : columns(clazz)) {
            if (!ID.equals(field.getName())) {
                sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
            }
        }
        sql.append(")");
        exec(sql.toString());
        knownTables.add(table);
    }

    /**
     * Deletes the row with the bean's id.
     */
    public void delete(BaseBean bean) {
        prepare(bean.getClass());
        log("DELETE FROM " + tableName(bean.getClass()) + " WHERE id = " + bean.id);
        db.delete(tableName(bean.getClass()), ID + " = ?", new String[]{String.valueOf(bean.id)});
    }

    /**
     * Empties the class's table.
     */
    public void deleteAll(Class<?> clazz) {
        prepare(clazz);
        log("DELETE FROM " + tableName(clazz));
        db.delete(tableName(clazz), null, null);
    }

    /**
     * Deletes the row of each bean, in one transaction.
     */
    public void deleteAll(List<? extends BaseBean> beans) {
        db.beginTransaction();
        try {
            for (BaseBean bean : beans) {
                delete(bean);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The rows that match the where clause (all rows for null), as beans, in insertion order.
     */
    public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
        prepare(clazz);
        log("SELECT * FROM " + tableName(clazz) + (where == null ? "" : " WHERE " + where));
        Cursor cursor = db.query(tableName(clazz), null, where, null, null, null, "rowid");
        try {
            List<T> list = new ArrayList<T>();
            while (cursor.moveToNext()) {
                list.add(read(clazz, cursor));
            }
            return list;
        } finally {
            cursor.close();
        }
    }

    /**
     * The bean with that id, or null.
     */
    public <T> T findById(Class<T> clazz, String id) {
        prepare(clazz);
        log("SELECT * FROM " + tableName(clazz) + " WHERE id = " + id);
        Cursor cursor = db.query(tableName(clazz), null, ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);
        try {
            return cursor.moveToFirst() ? read(clazz, cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Inserts the bean; a bean without an id gets a new one first.
     */
    public void save(BaseBean bean) {
        prepare(bean.getClass());
        if (bean.id == null) {
            bean.id = UUID.randomUUID().toString();
        }
        ContentValues values = values(bean);
        log("INSERT INTO " + tableName(bean.getClass()) + " " + values);
        db.insertOrThrow(tableName(bean.getClass()), null, values);
    }

    /**
     * Inserts each bean, in one transaction.
     */
    public void saveAll(List<? extends BaseBean> beans) {
        db.beginTransaction();
        try {
            for (BaseBean bean : beans) {
                save(bean);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes the bean's fields into the rows that match the where clause, or, for a null clause,
     * into the row with the bean's id.
     */
    public void update(BaseBean bean, String where) {
        prepare(bean.getClass());
        ContentValues values = values(bean);
        values.remove(ID);
        log("UPDATE " + tableName(bean.getClass()) + " SET " + values + " WHERE " + (where == null ? "id = " + bean.id : where));
        if (where == null) {
            db.update(tableName(bean.getClass()), values, ID + " = ?", new String[]{String.valueOf(bean.id)});
        } else {
            db.update(tableName(bean.getClass()), values, where, null);
        }
    }

    private void prepare(Class<?> clazz) {
        if (autoCreateTable && !knownTables.contains(tableName(clazz))) {
            createTable(clazz);
        }
    }

    private static String tableName(Class<?> clazz) {
        return clazz.getName().replace('.', '_').replace('$', '_');
    }

    private static List<Field> columns(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) return "TEXT";
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) return "INTEGER";
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) return "REAL";
        return null;
    }

    private static ContentValues values(Object bean) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(bean.getClass())) {
                Object v = field.get(bean);
                String name = field.getName();
                if (v == null) values.putNull(name);
                else if (v instanceof String) values.put(name, (String) v);
                else if (v instanceof Boolean) values.put(name, (Boolean) v ? 1 : 0);
                else if (v instanceof Float || v instanceof Double) values.put(name, ((Number) v).doubleValue());
                else values.put(name, ((Number) v).longValue());
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    private static <T> T read(Class<T> clazz, Cursor cursor) {
        try {
            java.lang.reflect.Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            T bean = constructor.newInstance();
            for (Field field : columns(clazz)) {
                int index = cursor.getColumnIndex(field.getName());
                if (index < 0) {
                    continue;
                }
                Class<?> type = field.getType();
                if (cursor.isNull(index)) {
                    if (!type.isPrimitive()) field.set(bean, null);
                } else if (type == String.class) field.set(bean, cursor.getString(index));
                else if (type == int.class || type == Integer.class) field.set(bean, cursor.getInt(index));
                else if (type == long.class || type == Long.class) field.set(bean, cursor.getLong(index));
                else if (type == short.class || type == Short.class) field.set(bean, cursor.getShort(index));
                else if (type == byte.class || type == Byte.class) field.set(bean, (byte) cursor.getInt(index));
                else if (type == boolean.class || type == Boolean.class) field.set(bean, cursor.getInt(index) != 0);
                else if (type == float.class || type == Float.class) field.set(bean, cursor.getFloat(index));
                else if (type == double.class || type == Double.class) field.set(bean, cursor.getDouble(index));
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private void exec(String sql) {
        log(sql);
        db.execSQL(sql);
    }

    private static void log(String sql) {
        if (debug) {
            Log.d(TAG, sql);
        }
    }
}
