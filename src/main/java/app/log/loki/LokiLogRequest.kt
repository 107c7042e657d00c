/*
 * Serializable request body that wraps a list of Loki log streams.
 */
package app.log.loki

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("pl.rendator.rfmodule.log.grafana.LokiLogRequest")
data class LokiLogRequest(
    val streams:List<LokiStream>
)
