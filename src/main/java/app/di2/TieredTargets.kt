/*
 * Holds the two candidate tiers: preferred targets and other targets.
 */
package app.di2

import pl.rendator.rfcore.parse.Target

data class TieredTargets(
    val preferred: List<Target>,
    val other: List<Target>
)
