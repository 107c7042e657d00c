/*
 * Builds a parameter map from the optional location and cell data, then calls the cloud function
 * through ParseHelper with 10000 as the last argument. The returned list of tiers is turned into
 * TieredTargets. A null or empty result, or any exception, gives null.
 */
package app.di2

import app.logging.Log2
import app.location.TimestampedLocation
import app.parse.refresh
import app.registry.ParseHelper
import pl.rendator.rfcore.parse.Target

// Fetches tiered target candidates from the "targetsMulti" cloud function
object TargetFetcher {
    private val TAG = TargetFetcher::class.simpleName

    fun fetchTargets(
        location: TimestampedLocation?,
        lac: Int?, cellId: Long?,
        operator: String?
    ): TieredTargets? {
        // Location fields are added only when a location exists, but lac, cid and operator are
        // always put, even as null values.
        val params = buildMap<String, Any?> {
            put("version", 2)
            location?.let { loc ->
                put("longitude", loc.longitude)
                put("latitude", loc.latitude)
                put("accuracy", loc.accuracy)
            }
            put("lac", lac)
            put("cid", cellId)
            put("operator", operator)
        }
        return try {
            Log2.debug(TAG, "Calling targetsMulti with params: $params")
            val result = @Suppress("UNCHECKED_CAST") (ParseHelper.callFunction("targetsMulti", params, 10000) as List<List<Target>>?)
            if (!result.isNullOrEmpty()) {
                // ParseObject's own refresh() (a fetch) hides the refresh extension, so the
                // properties are loaded from the fetched fields directly.
                result.map { tiers ->
                    tiers.map { it.refreshFromObject() }
                }
                // Tier 0 becomes preferred and tier 1 becomes other. Further tiers are ignored,
                // and a missing tier becomes an empty list.
                return TieredTargets(
                    preferred = result.firstOrNull() ?: emptyList(),
                    other = result.getOrNull(1) ?: emptyList()
                )
            } else {
                Log2.info(TAG, "Fetched zero targets!")
            }
            null
        } catch (e: Exception) {
            // A failed call is logged only at verbose level and reaches the caller as null, the
            // same as an empty result.
            Log2.verbose(TAG, "Fetching targets failed: ${Log2.exceptionMessage(e)}")
            null
        }
    }
}
