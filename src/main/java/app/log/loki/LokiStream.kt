/*
 * One Loki stream: string label pairs plus rows of log values.
 */
package app.log.loki

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
@SerialName("pl.rendator.rfmodule.log.grafana.LokiStream")
data class LokiStream(
    val stream:Map<String,String>,
    val values: List<List<JsonElement>>
)
