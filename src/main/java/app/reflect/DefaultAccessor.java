/*
 * Performs lookups with plain java.lang.reflect calls. The single-item lookups catch any
 * exception, log it at info level and return null. The bulk getters return null for a null class.
 */
package app.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.inject.Inject;

import app.logging.Log2;

public class DefaultAccessor implements Accessor
{
	private static final String TAG = "e";

	//----------------------------------------------------------------------
	// Public interface

	@Inject
	public DefaultAccessor()
	{
	}

	//----------------------------------------------------------------------
	// Accessor interface

	@Override
	public Class<?> findClass(String name)
	{
		Class<?> clazz;

		try
		{
			// Class.forName loads and initialises the class. A missing name throws
			// ClassNotFoundException, which becomes null here.
			clazz = Class.forName(name);
		}
		catch (Exception ex)
		{
			clazz = null;
			Log2.info(TAG, "Class for name " + ex.getMessage());
		}
		return clazz;
	}

	@Override
	public Field[] getFields(Class<?> clazz)
	{
		Field[] fields;

		if (clazz == null)
		{
			fields = null;
		}
		else
		{
			// Only fields declared on clazz itself are returned, not inherited ones.
			fields = clazz.getDeclaredFields();
		}
		return fields;
	}

	@Override
	public Method findMethod(Class<?> clazz, String methodName, Class<?>... types)
	{
		Method method;

		try
		{
			// Only methods declared on clazz itself are searched, and the result is not made
			// accessible. A null clazz throws NullPointerException, which the catch turns into
			// null.
			method = clazz.getDeclaredMethod(methodName, types);
		}
		catch (Exception ex2)
		{
			Log2.info(TAG, "getDeclaredMethod: " + ex2.getMessage());
			method = null;
		}
		return method;
	}

	@Override
	public Field findField(Class<?> clazz, String name)
	{
		Field field;

		try
		{
			field = clazz.getDeclaredField(name);
		}
		catch (Exception ex2)
		{
			Log2.info(TAG, "getDeclaredField: " + ex2.getMessage());
			field = null;
		}
		return field;
	}

	@Override
	public Method[] getMethods(Class<?> clazz)
	{
		Method[] methods;

		if (clazz == null)
		{
			methods = null;
		}
		else
		{
			methods = clazz.getDeclaredMethods();
		}
		return methods;
	}

}
