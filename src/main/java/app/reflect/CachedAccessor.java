/*
 * Wraps the SIMPLE Accessor and memoises single lookups. findClass, findMethod and findField go
 * through cachedLookup, which checks a per-kind HashMap and asks the delegate only on a miss.
 * getFields and getMethods pass straight through without caching. Results that are null are stored
 * as well, so a lookup that failed once is not repeated.
 */
package app.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Singleton
class CachedAccessor implements Accessor
{
	private final Accessor delegate;
	private final Map<CacheKey, Method> methodCache;
	private final Map<CacheKey, Field> fieldCache;
	private final Map<String, Class<?>> classCache;

	@Inject
	public CachedAccessor(@Named("SIMPLE") Accessor accessor)
	{
		this.delegate = accessor;
		this.methodCache = new HashMap<>();
		this.fieldCache = new HashMap<>();
		this.classCache = new HashMap<>();
	}

	@Override
	public Class<?> findClass(String name)
	{
		// Class lookups are keyed by the plain name string, so two different names for one class
		// are cached separately.
		return cachedLookup(classCache, name, (nameKey) -> delegate.findClass(nameKey));
	}

	@Override
	public Method findMethod(Class<?> clazz, String methodName, Class<?>... types)
	{
		return cachedLookup(methodCache, cacheKey(clazz, methodName, types), (cacheKey) -> delegate.findMethod(clazz, methodName, types));
	}

	@Override
	public Field[] getFields(Class<?> clazz)
	{
		// Bulk lookups are not cached, so each call reaches the delegate.
		return delegate.getFields(clazz);
	}

	private CacheKey cacheKey(Class<?> clazz, String methodName, Class<?>... types)
	{
		return new CacheKey(clazz, methodName, types);
	}

	@Override
	public Field findField(Class<?> clazz, String name)
	{
		// Field keys reuse CacheKey with an empty parameter-type array, so they differ from method
		// keys only in the map that holds them.
		return cachedLookup(fieldCache, cacheKey(clazz, name), (cacheKey) -> delegate.findField(clazz, name));
	}

	@Override
	public Method[] getMethods(Class<?> clazz)
	{
		return delegate.getMethods(clazz);
	}

	private <K, V> V cachedLookup(Map<K, V> cache, K key, Loader<K, V> loader)
	{
		V value;

		// This uses containsKey rather than a null check on get, so a stored null counts as a hit.
		// For example, a method name that returned null once is answered from the map afterwards.
		if (cache.containsKey(key))
		{
			value = cache.get(key);
		} else
		{
			value = loader.apply(key);
			cache.put(key, value);
		}

		return value;
	}

	//----------------------------------------------------------------------
	// Loader interface

	public interface Loader<T, R>
	{
		R apply(T input);
	}

	//----------------------------------------------------------------------
	// CacheKey class

	private static class CacheKey
	{
		private final Class<?> declaringClass;
		private final String name;
		/**
		 * The caller's array is kept as given. Arrays.equals and Arrays.hashCode compare its
		 * contents, so two calls with equal type lists share one entry.
		 */
		private final Class[] parameterTypes;

		private static int hash(Object... values)
		{
			return Arrays.hashCode(values);
		}

		@java.lang.Override
		public boolean equals(Object o)
		{
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;
			CacheKey cacheKey = (CacheKey)o;
			return safeEquals(declaringClass, cacheKey.declaringClass) &&
					   safeEquals(name, cacheKey.name) &&
					   Arrays.equals(parameterTypes, cacheKey.parameterTypes);
		}

		@java.lang.Override
		public int hashCode()
		{
			int result = hash(declaringClass, name);
			// Mixes in the array's content hash, which keeps hashCode consistent with equals,
			// since equals also compares the array by content.
			result = 31 * result + Arrays.hashCode(parameterTypes);
			return result;
		}

		private CacheKey(Class<?> declaringClass, String name, Class[] parameterTypes)
		{
			this.declaringClass = declaringClass;
			this.name = name;
			this.parameterTypes = parameterTypes;
		}

		private static boolean safeEquals(Object a, Object b)
		{
			// Treats two nulls as equal, so keys with a null class or name still match each other.
			return a == b || (a != null && a.equals(b));
		}
	}

}
