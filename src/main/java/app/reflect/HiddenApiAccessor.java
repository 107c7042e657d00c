/*
 * Performs lookups by invoking Class's own forName, getDeclaredMethod, getDeclaredField,
 * getDeclaredMethods and getDeclaredFields through Method handles. These handles are resolved once
 * in the constructor, after hidden-API exemptions are added. A lookup returns null when its handle
 * is missing, when a class argument is null, or when the invocation throws. Single methods and
 * fields are made accessible before being returned.
 */
package app.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.lsposed.hiddenapibypass.HiddenApiBypass;

@Singleton
class HiddenApiAccessor implements Accessor
{
	private final Method forNameMethod;
	private final Method getDeclaredMethodMethod;
	private final Method getDeclaredFieldMethod;
	private final Method getDeclaredMethodsMethod;
	private final Method getDeclaredFieldsMethod;

	@Inject
	public HiddenApiAccessor()
	{
		// Runs first, so the exemption is in place before any handle is looked up.
		HiddenApiBypass.addHiddenApiExemptions("");
		forNameMethod = lookupMethod("forName", String.class);
		getDeclaredMethodMethod = lookupMethod("getDeclaredMethod", String.class, Class[].class);
		getDeclaredFieldMethod = lookupMethod("getDeclaredField", String.class);
		getDeclaredMethodsMethod = lookupMethod("getDeclaredMethods");
		getDeclaredFieldsMethod = lookupMethod("getDeclaredFields");
	}


	private Method lookupMethod(String name, Class<?>... types)
	{
		Method m;
		try
		{
			// getMethod finds public methods of Class. A missing method leaves its handle null,
			// which later makes the matching lookups return null instead of throwing.
			m = Class.class.getMethod(name, types);
		}
		catch (NoSuchMethodException ex)
		{
			m = null;
		}
		return m;
	}

	@Override
	public Field[] getFields(Class<?> clazz)
	{
		Field[] fields;

		// Every guard also checks forNameMethod, so a missing forName handle disables all lookups,
		// not only findClass.
		if (forNameMethod == null || getDeclaredFieldsMethod == null)
		{
			fields = null;
		}
		else if (clazz == null)
		{
			fields = null;
		}
		else
		{
			try
			{
				// Method.invoke accepts a null argument array for a method with no parameters.
				fields = (Field[])getDeclaredFieldsMethod.invoke(clazz, null);
			}
			catch (Exception ex)
			{
				fields = null;
			}
		}

		return fields;
	}

	@Override
	public Class<?> findClass(String name)
	{
		Class<?> clazz;

		if (forNameMethod == null || getDeclaredMethodMethod == null)
		{
			clazz = null;
		}
		else
		{
			try
			{
				// forName is static, so invoke gets a null receiver.
				clazz = (Class<?>)forNameMethod.invoke(null, name);
			}
			catch (Exception ex)
			{
				clazz = null;
			}
		}
		return clazz;
	}

	@Override
	public Method findMethod(Class<?> clazz, String methodName, Class<?>... types)
	{
		Method method;

		if (forNameMethod == null || getDeclaredMethodMethod == null)
		{
			method = null;
		}
		else if (clazz == null)
		{
			method = null;
		}
		else
		{
			try
			{
				// types is passed as the single Class[] argument of getDeclaredMethod. A method
				// that does not exist surfaces as an InvocationTargetException and yields null.
				method = (Method)getDeclaredMethodMethod.invoke(clazz, methodName, types);
				method.setAccessible(true);
			}
			catch (Exception ex)
			{
				method = null;
			}
		}

		return method;
	}

	@Override
	public Field findField(Class<?> clazz, String name)
	{
		Field field;

		if (forNameMethod == null || getDeclaredFieldMethod == null)
		{
			field = null;
		}
		else if (clazz == null)
		{
			field = null;
		}
		else
		{
			try
			{
				field = (Field)getDeclaredFieldMethod.invoke(clazz, name);
				// Making the field accessible here saves callers that step. If the field is
				// missing, invoke throws first and this line never runs.
				field.setAccessible(true);
			}
			catch (Exception ex)
			{
				field = null;
			}
		}
		return field;
	}

	@Override
	public Method[] getMethods(Class<?> clazz)
	{
		Method[] methods;

		if (forNameMethod == null || getDeclaredMethodsMethod == null)
		{
			methods = null;
		}
		else if (clazz == null)
		{
			methods = null;
		}
		else
		{
			try
			{
				methods = (Method[])getDeclaredMethodsMethod.invoke(clazz, null);
			}
			catch (Exception ex)
			{
				methods = null;
			}
		}

		return methods;
	}

}
