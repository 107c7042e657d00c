/*
 * Round-trips a Date through one long: serialize writes its millisecond count, deserialize builds
 * a Date from that count, and the LONG descriptor makes formats treat it as a plain number.
 */
package app.di.storage

import java.util.Date
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

// Writes a date as milliseconds since the epoch, as Room stores it
object DateSerializer : KSerializer<Date> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("app.di.storage.DateSerializer", PrimitiveKind.LONG)

    override fun serialize(encoder: Encoder, value: Date) = encoder.encodeLong(value.time)

    /**
     * A value of 1500 gives 1.5 seconds after the epoch, and negative values give dates before it.
     */
    override fun deserialize(decoder: Decoder): Date = Date(decoder.decodeLong())
}
