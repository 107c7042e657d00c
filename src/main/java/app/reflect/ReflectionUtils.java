package app.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import app.logging.Log2;
import app.registry.Components;

public class ReflectionUtils
{
	public static final String TAG = "l";

	/**
	 * Only fields declared directly on type are found, not inherited ones. Any failure is logged
	 * and reported as false.
	 */
	public static boolean setFieldValue(Class type, String fieldName, Object target, Object value)
	{
		boolean success;
		try
		{
			Field field = type.getDeclaredField(fieldName);
			field.setAccessible(true);
			field.set(target, value);
			success = true;
		}
		catch (Exception ex)
		{
			Log2.debug(TAG, "Error setting field " + fieldName, ex);
			success = false;
		}

		return success;
	}

	/**
	 * Call the method and return the result.
	 *
	 * @param method to call
	 */
	public static Object invokeMethod(Method method, Object object)
	{
		Object result;
		if (method == null)
		{
			result = null;
		} else
		{
			// Accessibility is forced before the call. An exception from the method, or a method
			// that needs arguments, gives null.
			method.setAccessible(true);
			try
			{
				result = method.invoke(object);
			}
			catch (Exception ex)
			{
				result = null;
				Log2.debug(TAG, "Could not call Method `" + method.getName() + "`.", ex);
			}
		}
		return result;
	}

	/**
	 * Get the value of the field and return it.
	 *
	 * @param field to get
	 */
	public static Object getFieldValue(Field field, Object object)
	{
		Object value;
		if (field == null)
		{
			value = null;
		} else
		{
			field.setAccessible(true);
			try
			{
				value = field.get(object);
			}
			catch (Exception ex)
			{
				value = null;
				Log2.debug(TAG, "Could not get Field `" + field.getName() + "`.", ex);
			}
		}
		return value;
	}

	public static Integer invokeIntMethod(Method method, Object object)
	{
		Object result = invokeMethod(method, object);
		// A null result and a non-Integer result both give null, so callers cannot tell them
		// apart.
		return result instanceof Integer ? ((Integer)result) : null;
	}

	public static <T> T getFieldValueAs(Field field, Object object, Class<T> clazz)
	{
		Object result = getFieldValue(field, object);
		// Null when the value is missing or of another type; no conversion is attempted.
		return clazz.isInstance(result) ? clazz.cast(result) : null;
	}


	public static Integer getFieldIntValue(Field field, Object object)
	{
		Object result = getFieldValue(field, object);
		return result instanceof Integer ? ((Integer)result) : null;
	}


	public static Set<Method> getAllMethods(Class<?> type, Class<?> superclass)
	{
		// Goes through the component's accessor rather than plain reflection, so the chosen lookup
		// strategy applies here too.
		Accessor accessor = Components.component.accessor();

		// The HashSet drops duplicates and does not keep member order.
		Set<Method> resultSet = new HashSet<>(Arrays.asList(accessor.getMethods(type)));
		Class<?> parent = type.getSuperclass();
		// Recursion stops before superclass, so its members are left out. A null superclass walks
		// up to and including Object.
		if (parent != null && !parent.equals(superclass))
		{
			Set<Method> parentSet = getAllMethods(parent, superclass);
			resultSet.addAll(parentSet);
		}
		return resultSet;
	}

	/**
	 * Wrap {@link Method#invoke(Object, Object...)} but instead of throwing exceptions, return a
	 * default value.
	 *
	 * @param object receiver for this method
	 * @param method to call on the given object
	 * @param resultClass to return or default value of this type
	 * @param defaultValue a default or fallback value for the method call
	 * @param args to pass to the method
	 * @param <Result> the desired return value
	 * @return the result of the method call or the default value in case of any exception
	 *         thrown when invoking the method
	 */
	public static <Result> Result invokeSafely(
		Object object,
		Method method,
		Class<Result> resultClass,
		Result defaultValue,
		Object... args)
	{
		if (method == null)
		{
			return defaultValue;
		}

		try
		{
			// Pass wrapper classes such as Integer.class: int.class never matches a boxed result
			// and always yields defaultValue. A null result passes the cast and is returned as
			// null.
			return resultClass.cast(method.invoke(object, args));
		}
		catch (Exception ex)
		{
			return defaultValue;
		}
	}

	/**
	 * Invoke a single argument method that is not otherwise available.
	 * @param clazz the owner type of the method
	 * @param methodName the method name to invoke
	 * @param receiver on which the method is invoked
	 * @param argClazz the argument type of the method
	 * @param arg the single argument value to pass to the method
	 * @param resultClass the result class
	 * @param <T> the owner type of the method
	 * @param <P> the argument type
	 * @param <Result> The result type
	 * @return the result typed value, if the method is found and the type is
	 * 		correct, else null.
	 * @throws NoSuchMethodException when the method doesn't exist
	 * @throws InvocationTargetException when the method invocation raises an exception
	 * @throws IllegalAccessException when the method is not public
	 */
	public static <T, P, Result>
	Result invokeDeclaredMethod(
		Class<T> clazz,
		String methodName,
		T receiver,
		Class<P> argClazz,
		P arg,
		Class<Result> resultClass)
		throws NoSuchMethodException, InvocationTargetException, IllegalAccessException
	{
		// Unlike the other helpers, this one throws. Only a method declared on clazz itself,
		// taking exactly argClazz, is found.
		Method m = clazz.getDeclaredMethod(methodName, argClazz);
		m.setAccessible(true);
		return resultClass.cast(m.invoke(receiver, arg));
	}

	public static Set<Field> getAllFields(Class<?> type, Class<?> superclass)
	{
		Accessor accessor = Components.component.accessor();

		Set<Field> resultSet = new HashSet<>(Arrays.asList(accessor.getFields(type)));
		Class<?> parent = type.getSuperclass();
		if (parent != null && !parent.equals(superclass))
		{
			Set<Field> parentSet = getAllFields(parent, superclass);
			resultSet.addAll(parentSet);
		}
		return resultSet;
	}

	/**
	 * Collections are dumped element by element, recursively, each prefixed by its index. Other
	 * objects list their fields, then their getters.
	 */
	public static String dumpObject(Class<?> stopClass, Object object)
	{
		String result = null;

		if (object != null)
		{
			StringBuilder sb = new StringBuilder();
			int idx = 0;
			if (object instanceof Collection<?>)
			{
				for (Object o : ((Collection<?>)object))
				{
					sb.append(idx).append(":\n");
					sb.append(dumpObject(stopClass, o))
						.append("\n");
					idx++;
				}
			} else
			{
				Class<?> clazz = object.getClass();
				sb.append(clazz.getSimpleName()).append("\n");
				sb.append("\n").append("FIELDS").append("\n\n");
				for (Field field : getAllFields(clazz, stopClass))
				{
					sb.append(field.getName()).append(" (").append(field.getType()).append(") = ");
					try
					{
						field.setAccessible(true);
						// A null field value throws on toString and is written as null, the same
						// as an access failure.
						sb.append(field.get(object).toString());
					}
					catch (Exception ex)
					{
						sb.append("null");
					}
					sb.append("\n");
				}

				sb.append("METHODS\n\n");

				for (Method method : getAllMethods(clazz, stopClass))
				{
					sb.append(method.getReturnType()).append(" ").append(method.getName()).append("() = ");
					String mn = method.getName();
					// Only names starting with get or is are invoked. A getter that takes
					// parameters fails and prints error.
					if (method.getName().startsWith("get") || method.getName().startsWith("is"))
					{
						try
						{
							method.setAccessible(true);
							sb.append(method.invoke(object) == null ? "null" : method.invoke(object).toString());
						}
						catch (Exception ex)
						{
							sb.append("error");
						}
					} else
					{
						sb.append("skipped");
					}
					sb.append("\n");
				}
			}
			result = sb.toString();
		}
		return result;
	}

}
