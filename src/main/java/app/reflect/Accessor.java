/*
 * Declares reflective lookups of classes by name, and of a class's fields and methods either one
 * at a time or all together.
 */
package app.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public interface Accessor
{
	Class<?> findClass(String name);

	Field findField(Class<?> clazz, String name);

	Method findMethod(Class<?> clazz, String name, Class<?>... types);

	Method[] getMethods(Class<?> clazz);

	Field[] getFields(Class<?> clazz);
}
