package delegate

import kotlin.reflect.KProperty
import pl.rendator.rfcore.parse.Property

/**
 * Lets a Kotlin property read and write a Parse Property, so the value reaches the record as the
 * Java getters and setters of the other Parse classes do.
 */
class ParseFieldDelegate<T>(private val property: Property<T>) {

    operator fun getValue(thisRef: Any?, kProperty: KProperty<*>): T? = property.getValue()

    operator fun setValue(thisRef: Any?, kProperty: KProperty<*>, value: T?) {
        property.setValue(value)
    }
}
