/*
 * Converts between Jsonb maps and PostgreSQL jsonb columns for MyBatis. Writes serialize the map
 * with Gson and wrap the text in a PGobject typed jsonb. Reads take the column's object, turn it
 * into a string and parse it back into a Jsonb. Each parse builds a new Gson and, through
 * reflection, swaps ObjectTypeAdapter.FACTORY in its internal factory list for
 * GsonTypeAdapter.FACTORY, keeping the unpatched Gson if that fails.
 */
package cn.synorix.liankong.db.document.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.bind.ObjectTypeAdapter;

import java.lang.reflect.Field;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.MappedTypes;
import org.postgresql.util.PGobject;

@MappedTypes(Jsonb.class)
public class JsonbTypeHandler extends BaseTypeHandler<Jsonb> {

	/**
	 * Used only for writing; reads use the Gson returned by getGson.
	 */
	private static final Gson gson = new GsonBuilder().create();

	@Override
	public void setNonNullParameter(PreparedStatement preparedStatement, int i, Jsonb parameter, JdbcType jdbcType) throws SQLException {
		if (preparedStatement != null) {
			PGobject jsonObject = new PGobject();
			// The jsonb type name lets PostgreSQL accept the text as jsonb instead of rejecting it
			// as varchar.
			jsonObject.setType("jsonb");
			jsonObject.setValue(parameter != null ? gson.toJson(parameter) : null);
			preparedStatement.setObject(i, jsonObject);
		}
	}

	@Override
	public Jsonb getNullableResult(ResultSet resultSet, String columnName) throws SQLException {
		// A SQL NULL yields null here and so a null result; otherwise toString gives the JSON
		// text.
		Object o = resultSet.getObject(columnName);
		if (o != null) {
			String jsonSource = o.toString();
			if (jsonSource != null) {
				return fromString(jsonSource);
			}
			return null;
		}
		return null;
	}

	@Override
	public Jsonb getNullableResult(ResultSet resultSet, int i) throws SQLException {
		Object o = resultSet.getObject(i);
		if (o != null) {
			String jsonSource = o.toString();
			if (jsonSource != null) {
				return fromString(jsonSource);
			}
			return null;
		}
		return null;
	}

	@Override
	public Jsonb getNullableResult(CallableStatement callableStatement, int i) throws SQLException {
		Object o = callableStatement.getObject(i);
		if (o != null) {
			String jsonSource = o.toString();
			if (jsonSource != null) {
				return fromString(jsonSource);
			}
			return null;

		}
		return null;
	}

	private Jsonb fromString(String source) {
		Gson gson = getGson();
		if(null == source){
			return null;
		}
		// The top-level result is a Jsonb; how nested values are typed depends on the Object
		// adapter getGson installed.
		return gson.fromJson(source, Jsonb.class);
	}

	/**
	 * 尝试修复ObjectTypeAdapter
	 */
	private Gson getGson() {
		Gson gson = new GsonBuilder().create();
		try {
			// Gson's private factories field holds the adapter factories searched when an adapter
			// is looked up.
			Field factories = Gson.class.getDeclaredField("factories");
			factories.setAccessible(true);
			Object o = factories.get(gson);
			// The code treats the factories value as a Collections unmodifiable list and reads the
			// wrapper's inner list field so an entry can be replaced in place.
			Class<?>[] declaredClasses = Collections.class.getDeclaredClasses();
			for (Class c : declaredClasses) {
				if ("java.util.Collections$UnmodifiableList".equals(c.getName())) {
					Field listField = c.getDeclaredField("list");
					listField.setAccessible(true);
					List<TypeAdapterFactory> list = (List<TypeAdapterFactory>) listField.get(o);
					// If ObjectTypeAdapter.FACTORY is absent, indexOf returns -1 and set throws,
					// which the catch turns into a printed stack trace.
					int i = list.indexOf(ObjectTypeAdapter.FACTORY);
					list.set(i, GsonTypeAdapter.FACTORY);
					return gson;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when the wrapper class is not found or reflection fails; this Gson keeps its
		// default adapters.
		return gson;
	}

}
